// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
// generates per app. This app declares no binding adapters needing a component, so it is empty,
// as the compiler generates it in that case.
package androidx.databinding;

public interface DataBindingComponent {
}
