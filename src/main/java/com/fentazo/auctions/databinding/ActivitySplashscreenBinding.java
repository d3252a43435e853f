/*
 * Records in a bit mask which of the three manager variables changed, one bit each, and asks the
 * binding framework for a rebind. executeBindings then only clears the mask. The typed setters are
 * the only way to store a manager, because setVariable refuses every id.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.IconManager;

/**
 * Binding of activity_splashscreen (what the data binding compiler would write for it). It holds
 * the three managers the layout declares; no view of the splash takes a value from them, so
 * executeBindings has nothing to write.
 */
public class ActivitySplashscreenBinding extends ViewDataBinding
{
    private IconManager mIconManager;
    private ColorManager mColorManager;
    private ConfigurationManager mConfigurationManager;
    /**
     * Bits 0x1, 0x2 and 0x4 mark the icon, colour and configuration managers. Starting at 0x7
     * makes the first pass treat all three as changed.
     */
    private long mDirtyFlags = 0x7L;

    public ActivitySplashscreenBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        setRootTag(root);
        invalidateAll();
    }

    public void setIconManager(IconManager iconManager)
    {
        this.mIconManager = iconManager;
        markDirty(0x1L);
    }

    public void setColorManager(ColorManager colorManager)
    {
        this.mColorManager = colorManager;
        markDirty(0x2L);
    }

    public void setConfigurationManager(ConfigurationManager configurationManager)
    {
        this.mConfigurationManager = configurationManager;
        markDirty(0x4L);
    }

    private void markDirty(long flag)
    {
        // Writes under the object's lock, the same lock executeBindings and hasPendingBindings use
        // to read and clear the mask.
        synchronized(this)
        {
            mDirtyFlags |= flag;
        }
        super.requestRebind();
    }

    @Override
    public void invalidateAll()
    {
        synchronized(this)
        {
            mDirtyFlags = 0x7L;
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
        // Returns false for every id, so binding by variable id never stores anything; callers
        // must use the typed setters.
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
        synchronized(this)
        {
            // Clearing the mask is what makes hasPendingBindings report false after a pass.
            mDirtyFlags = 0;
        }
    }
}
