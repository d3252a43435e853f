/*
 * Gathers string resource ids as public static int constants in StringIds, where reflection reads
 * them; adding a constant there makes one more string a candidate for translation.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * Resource ids that ResourceUtils looks over by reflection.
 */
public final class ResourceIds {

    /** The strings whose English text the server may send, for ResourceUtils.getTranslatedString. */
    public static final class StringIds {
        public static final int ERROR_BID_LOW = R.string.error_bid_low;
        public static final int ERROR_EXCEPTION_USERAUTH = R.string.error_exception_userauth;
        public static final int ERROR_UNKNOWN = R.string.error_unknown;
    }
}
