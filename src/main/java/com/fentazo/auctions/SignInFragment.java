/*
 * Chooses the sign-in fragment at runtime: createInstance tries to load and instantiate a branded
 * subclass by class name, and falls back to SignInFragmentDefaultImpl when that class is absent or
 * can't be created. Subclasses supply click handling and the analytics screen name, and a host
 * activity implementing SignInCallbacks is kept in mCallbacks.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class SignInFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SignInFragment";
    protected SignInCallbacks mCallbacks;


    public static SignInFragment createInstance() {
        return createFragmentInstance();
    }

    private static SignInFragment createFragmentInstance() {
        SignInFragment fragment = null;
        try {
            Class<?> clazz = Class.forName("com.fentazo.auctions.branding.SignInFragmentBrandImpl");
            // newInstance needs a public no-argument constructor; otherwise the exception is
            // caught and the default is used.
            fragment = (SignInFragment) clazz.newInstance();
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            // might be standard build
        } finally {
            // Reached after both success and a caught failure, so a null fragment here means the
            // branded class could not be used.
            if(fragment == null) {
                LogUtil.LOGD(TAG, "Using standard sign in fragment impl");
                fragment = new SignInFragmentDefaultImpl();
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SignInCallbacks) {
            mCallbacks = (SignInCallbacks) activity;
        }
    }

    @Override
    protected abstract String getAnalyticsScreenName();

    @Override
    public abstract void onClick(View v);

    public interface SignInCallbacks {
    }
}
