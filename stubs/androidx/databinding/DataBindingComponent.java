/*
 * Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler normally
 * generates into the app. The app declares no binding adapters with components, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
