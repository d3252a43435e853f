/*
 * Wraps support-library fragment transactions so that each fragment is tagged with its class's
 * simple name, which lets getFragmentByTag find it again from its class alone. commitFragment
 * replaces whatever is in the container, while addFragment adds on top of it. Both can record the
 * tag as the back-stack entry name, and both then log the stack.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

/**
 * Utils for committing fragments, finding fragments by class
 * and logging the fragment's back stack.
 */
public class FragmentUtils {

    /**
     * Tags come from the runtime class, so two instances of the same class share a tag and a
     * lookup by class cannot tell them apart.
     */
    public static String getTag(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    public static String getTag(Class<?> fragmentClass) {
        return fragmentClass.getSimpleName();
    }

    public static void commitFragment(final FragmentManager fragmentManager,
                                      final int fragmentContainerId,
                                      final Fragment fragment,
                                      final boolean addToBackStack) {

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final String fragmentTag = FragmentUtils.getTag(fragment);
        // replace removes the fragments already added to this container before it adds the new
        // one.
        fragmentTransaction.replace(fragmentContainerId, fragment, fragmentTag);
        if (addToBackStack) {
            // The back-stack entry name is the same as the tag, and that name is what showStackLog
            // prints.
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.commit();
        showStackLog(fragmentManager);
    }

    public static void addFragment(final FragmentManager fragmentManager,
                                      final int fragmentContainerId,
                                      final Fragment fragment,
                                      final boolean addToBackStack) {

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final String fragmentTag = FragmentUtils.getTag(fragment);
        fragmentTransaction.add(fragmentContainerId, fragment, fragmentTag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentTag);
        }
        fragmentTransaction.commit();
        showStackLog(fragmentManager);
    }

    public static Fragment getFragmentByTag(FragmentManager fragmentManager,
                                            Class<?> fragmentClass) {
       // Matches only fragments tagged with the class's simple name, as commitFragment and
       // addFragment do; returns null when none matches.
       return fragmentManager.findFragmentByTag(FragmentUtils.getTag(fragmentClass));
    }

    public static void showStackLog(FragmentManager fragmentManager) {
        String tag = FragmentUtils.class.getSimpleName();
        String msg = "BackStack was changed \n";
        // Writes one line per back-stack entry at verbose level, oldest first; an empty stack logs
        // only the header and the separator.
        for (int index = 0; index < fragmentManager.getBackStackEntryCount(); ++index) {
            msg += fragmentManager.getBackStackEntryAt(index).getName() + "\n";
        }
        msg += "---------------------------------------------------------- \n\n";
        Log.v(tag, msg);

    }
}
