/*
 * Gives the app's screens shared behaviour. EventBus registration is tied to the visible lifetime,
 * toolbar tinting follows the white or coloured theme reported by ColorManager, and shortcuts lead
 * to the application's UserController and its cached profile. Subclasses add onEventMainThread
 * handlers and call setDarkBackArrow or colorizeToolbar after configuring their toolbar.
 */
package com.fentazo.auctions.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's AppCompat screens. Each screen is registered on the default EventBus from
 * onStart to onStop, so its onEventMainThread handlers get the results of the jobs it starts.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events
        // stop reaching a screen that is no longer visible. Register and unregister must stay
        // paired, or the bus keeps a reference to a finished activity.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Returns true when the screen has put its own content into rootContent; false lets
     * ToolbarActivity inflate getContentView() there.
     */
    protected boolean useDataBinding(ViewGroup rootContent)
    {
        // The default false means every screen gets its layout from getContentView unless it
        // overrides this.
        return false;
    }

    public Toolbar getToolbar()
    {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * On the white toolbar the up arrow is drawn dark; on the brand-coloured toolbar the theme's
     * light arrow stays.
     */
    protected void setDarkBackArrow()
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null || !getColorManager().isUsingWhiteTheme())
        {
            return;
        }
        // mutate gives this arrow its own state; without it the colour filter would also tint
        // every other use of the shared back-arrow drawable.
        Drawable arrow = AppCompatResources.getDrawable(this, R.drawable.abc_ic_ab_back_material).mutate();
        arrow.setColorFilter(ContextCompat.getColor(this, R.color.toolbar_text_dark), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(arrow);
    }

    /**
     * Tints the toolbar's icons (up arrow or drawer toggle, overflow) to match its title: dark on
     * the white toolbar, white on the brand-coloured one. Call it once the screen has set them up.
     */
    protected void colorizeToolbar()
    {
        Toolbar toolbar = getToolbar();
        if(toolbar == null)
        {
            return;
        }
        int color = getColorManager().isUsingWhiteTheme() ? ContextCompat.getColor(this, R.color.toolbar_text_dark) : Color.WHITE;
        // Either icon may be null and is then skipped; icons set after this call stay untinted.
        Drawable[] icons = { toolbar.getNavigationIcon(), toolbar.getOverflowIcon() };
        for(Drawable icon : icons)
        {
            if(icon != null)
            {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public UserController getUserController()
    {
        return ((BaseApplication) getApplication()).getUserController();
    }

    /**
     * The signed-in user's profile as last loaded, or null.
     */
    public CustomerDetailRecord getUserProfile()
    {
        // Reads the field that UserController keeps; no request is made here.
        return getUserController().customerDetails;
    }

    /**
     * The profile was reloaded (UserController keeps the new copy). Screens that act on it
     * override this.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event)
    {
    }

    private ColorManager getColorManager()
    {
        return BaseApplication.getAppInstance().getBrandingController().getColorManager();
    }
}
