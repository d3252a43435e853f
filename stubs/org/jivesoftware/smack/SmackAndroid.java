// Plain stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (aSmack is not on Maven Central): Smack 3.2.1 needs no Android set-up here, so init and onDestroy do nothing.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private SmackAndroid() {
    }

    public static SmackAndroid init(Context context) {
        return new SmackAndroid();
    }

    public void onDestroy() {
    }
}
