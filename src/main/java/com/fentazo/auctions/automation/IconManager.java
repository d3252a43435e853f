/*
 * Holds no state or behaviour; only code in this package can create one.
 */
package com.fentazo.auctions.automation;

/**
 * The tenant's icons, handed to the splash screen's layout.
 */
public final class IconManager {

    IconManager() {
    }
}
