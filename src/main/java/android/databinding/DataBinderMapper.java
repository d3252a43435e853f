/*
 * Maps a layout resource id to the binding class for that layout, so data binding can build a
 * binding over an inflated view. Only the single-view lookup ever returns a binding; the
 * view-array, tag and BR lookups always answer null or zero.
 */
package android.databinding;

import android.view.View;

import com.fentazo.auctions.databinding.ActivitySplashscreenBinding;
import com.fentazo.auctions.databinding.ActivityToolbarBinding;
import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * What the data binding compiler writes for this app: DataBindingUtil asks it for the binding of
 * a bound layout. The two bound layouts are activity_splashscreen and activity_toolbar.
 */
class DataBinderMapper
{
    /** Read by ViewDataBinding: the app's minSdkVersion. */
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper()
    {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId)
    {
        // Each case builds the binding over the already inflated root view and passes the
        // component through unchanged.
        switch(layoutId)
        {
            case R.layout.activity_splashscreen:
                return new ActivitySplashscreenBinding(bindingComponent, view);
            case R.layout.activity_toolbar:
                return new ActivityToolbarBinding(bindingComponent, view);
        }
        // Any layout id other than the two listed gets null, meaning the layout has no binding.
        return null;
    }

    /** For layouts with a merge root; none is bound. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId)
    {
        return null;
    }

    /** The bound layouts carry no layout tags, so no tag names a layout. */
    int getLayoutId(String tag)
    {
        return 0;
    }

    /** No variable has a BR id: the bindings are set through their setters. */
    String convertBrIdToString(int id)
    {
        return null;
    }
}
