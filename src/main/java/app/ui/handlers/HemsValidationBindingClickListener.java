/*
 * Passes a click to HemsValidationFragment together with the fragment and a view binding, both
 * captured at construction. Kind 0 calls onTestConnectionClick, kind 1 calls onEditClick, and
 * every other value calls onSubmitClick.
 */
package app.ui.handlers;

import android.view.View;

import com.dalvaza.installer.databinding.HemsValidationLayoutBinding;
import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment;

/**
 * Click listener for HEMS validation fragment with binding parameter
 */
public final class HemsValidationBindingClickListener implements View.OnClickListener {
    public final HemsValidationFragment fragment;
    /**
     * The same binding object is passed on every click; the listener never replaces it.
     */
    public final HemsValidationLayoutBinding binding;
    public final int kind;

    public HemsValidationBindingClickListener(
            HemsValidationFragment fragment,
            HemsValidationLayoutBinding binding,
            int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                HemsValidationFragment.onTestConnectionClick(fragment, binding, view);
                break;
            }
            case 1: {
                HemsValidationFragment.onEditClick(fragment, binding, view);
                break;
            }
            default: {
                HemsValidationFragment.onSubmitClick(fragment, binding, view);
                break;
            }
        }
    }
}
