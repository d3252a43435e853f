package android.databinding;

/**
 * What the data binding compiler writes for this app: the component that hands binding adapters to
 * the bindings. The app's layouts use no binding adapter instances, so it has no getters.
 */
public interface DataBindingComponent
{
}
