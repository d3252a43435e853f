/*
 * Base for activities that place their own layout under a toolbar. onCreate binds activity_toolbar
 * with the branding color manager and installs the toolbar as the support action bar when the
 * layout has one. It then inflates the subclass's getContentView() layout into root_content,
 * unless useDataBinding has already filled it, applies the white toolbar themes when the color
 * manager asks for them, and finally calls setDarkBackArrow. Subclasses should call super.onCreate
 * before looking up their own views, because those views exist only after this inflation.
 */
package com.fentazo.auctions.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.databinding.ActivityToolbarBinding;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Base class for activities that use a {@link Toolbar} as their action bar.
 */
public abstract class ToolbarActivity extends BaseActivity
{
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        ActivityToolbarBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_toolbar);
        binding.setColorManager(colorManager);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if(mToolbar != null)
        {
            setSupportActionBar(mToolbar);
        }

        // the root_content container from activity_toolbar holds the subclass layout
        ViewGroup rootContent = (ViewGroup)findViewById(R.id.root_content);

        // inflate the subclass layout unless it is set up through data binding
        if(! useDataBinding(rootContent))
        {
            View.inflate(this, getContentView(), rootContent);
        }

        if(colorManager.isUsingWhiteTheme())
        {
            // The theme is set on the toolbar's context, and the popup theme on the toolbar
            // itself, so that menus opened from it also use the white variant.
            getToolbar().getContext().setTheme(R.style.AppTheme_Toolbar_White);
            getToolbar().setPopupTheme(R.style.AppTheme_Toolbar_White_Popup);
        }

        setDarkBackArrow();
    }

    protected abstract int getContentView();


    protected void setToolbarVisible(boolean visible)
    {
        // This relies on onCreate having run first, since mToolbar is assigned there.
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public Toolbar getToolbar()
    {
        return mToolbar;
    }
}
