package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.fragment_write_us_form.
 */
public final class FragmentWriteUsFormBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EnToolbar tbWriteUs;

    private FragmentWriteUsFormBinding(@NonNull LinearLayout rootView, @NonNull EnToolbar tbWriteUs) {
        this.rootView = rootView;
        this.tbWriteUs = tbWriteUs;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWriteUsFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWriteUsFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_write_us_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWriteUsFormBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tbWriteUs;
            EnToolbar tbWriteUs = ViewBindings.findChildViewById(rootView, id);
            if (tbWriteUs == null) {
                break missingId;
            }

            return new FragmentWriteUsFormBinding((LinearLayout) rootView, tbWriteUs);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
