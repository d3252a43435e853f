/*
 * Looks up the toolbar once, in the constructor, and stores the colour manager when it is set.
 * Each rebind pass reads the theme flag and paints the toolbar's background and title. A single
 * dirty bit, 0x1, covers the one variable.
 */
package com.fentazo.auctions.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * Binding of activity_toolbar (what the data binding compiler would write for it): the colour
 * manager sets the toolbar's colours, white with a dark title for the white theme, else the brand
 * colour with a white title.
 */
public class ActivityToolbarBinding extends ViewDataBinding
{
    private final Toolbar toolbar;

    private ColorManager mColorManager;
    private long mDirtyFlags = 0x1L;

    public ActivityToolbarBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        // findViewById returns null when the layout has no view with this id; executeBindings
        // checks for that before painting.
        this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void setColorManager(ColorManager colorManager)
    {
        this.mColorManager = colorManager;
        synchronized(this)
        {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void invalidateAll()
    {
        synchronized(this)
        {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized(this)
        {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        synchronized(this)
        {
            // The mask is copied and cleared under the lock. A setter that runs during the pass
            // therefore sets a fresh bit and triggers another pass, and its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        // When no colour manager has been set yet, the pass uses up the dirty bit and paints
        // nothing; the next setColorManager sets the bit again.
        if((dirtyFlags & 0x1L) != 0 && colorManager != null && toolbar != null)
        {
            Context context = getRoot().getContext();
            // Example: isUsingWhiteTheme true gives a Color.WHITE background with an
            // R.color.toolbar_text_dark title; false gives R.color.colorPrimary with a white
            // title.
            boolean white = colorManager.isUsingWhiteTheme();
            toolbar.setBackgroundColor(white ? Color.WHITE : ContextCompat.getColor(context, R.color.colorPrimary));
            toolbar.setTitleTextColor(white ? ContextCompat.getColor(context, R.color.toolbar_text_dark) : Color.WHITE);
        }
    }
}
