/*
 * Carries a tenant response to subscribers in a public, non-final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.TenantResponse;

public class TenantResponseEvent {

	public TenantResponse tenantResponse;

	public TenantResponseEvent(TenantResponse tenantResponse) {
		this.tenantResponse = tenantResponse;
	}
}
