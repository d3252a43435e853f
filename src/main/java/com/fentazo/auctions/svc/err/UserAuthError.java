/*
 * A ServerException with a fixed message, read from string resources through the application
 * instance at construction. The application must therefore already exist when one is created.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.BaseApplication;

/**
 * An error answer shaped like a login answer rather than the error envelope: the sign-in itself
 * was refused. Carries the app's localised text for it.
 */
public class UserAuthError extends ServerException {

    private static final long serialVersionUID = 6019870263315843702L;

    public UserAuthError() {
        super(BaseApplication.getAppInstance().getString(R.string.error_exception_userauth));
    }
}
