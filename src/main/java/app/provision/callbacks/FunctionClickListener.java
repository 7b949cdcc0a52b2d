package app.provision.callbacks;

import android.view.View;

import com.dalvaza.installer.view.systems.provision.EnvoyProvisionAdapter;
import com.dalvaza.installer.view.systems.validation.ValidationAdapter;

import kotlin.jvm.functions.Function0;

/**
 * Click listener that hands a captured callback to a view holder's click
 * handler; the {@code selector} picks the view holder.
 */
public final class FunctionClickListener implements View.OnClickListener {
    public final int selector;
    public final Function0 callback;

    /**
     * The callback is not run here. It is passed to the view holder's handler, which decides
     * whether to call it.
     */
    public FunctionClickListener(Function0 callback, int selector) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Selector 0 goes to EnvoyProvisionAdapter and every other value goes to
        // ValidationAdapter.
        switch (selector) {
            case 0: EnvoyProvisionAdapter.StatusViewHolder.access$_init_$lambda$0(callback, view); return;
            case 1: default: ValidationAdapter.ValidationViewHolder.access$_init_$lambda$1(callback, view); return;
        }
    }
}
