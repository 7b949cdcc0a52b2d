/*
 * Binds a note row: inflate creates the item_note layout and passes its root to bind, which looks
 * up the divider, the options icon and three text views by id and keeps direct references to them.
 * The root is a ConstraintLayout that is also exposed as clNoteItem. Any missing child aborts bind
 * with an exception naming its resource id, so a binding never holds null views.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemNoteBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clNoteItem;

    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView ivMoreOptions;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final AppCompatTextView tvNoteNum;

    @NonNull
    public final AppCompatTextView tvNoteTitle;

    /**
     * All arguments come from bind. The constructor is private, so a binding exists only after
     * every lookup succeeded.
     */
    private ItemNoteBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clNoteItem, @NonNull View divider,
            @NonNull AppCompatImageView ivMoreOptions, @NonNull TextView tvDate,
            @NonNull AppCompatTextView tvNoteNum, @NonNull AppCompatTextView tvNoteTitle) {
        this.rootView = rootView;
        this.clNoteItem = clNoteItem;
        this.divider = divider;
        this.ivMoreOptions = ivMoreOptions;
        this.tvDate = tvDate;
        this.tvNoteNum = tvNoteNum;
        this.tvNoteTitle = tvNoteTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so its layout parameters apply to the new
        // root, while adding it to the parent stays under the caller's control below.
        View root = inflater.inflate(R.layout.item_note, parent, false);
        if (attachToParent) {
            // With attachToParent true and a null parent, this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNoteBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id always holds the id being looked up, so after a break it names the missing view.
        // Checks run divider, ivMoreOptions, tvDate, tvNoteNum, tvNoteTitle and stop at the first
        // miss.
        missingId: {
            // The root itself serves as clNoteItem; a root of another type throws
            // ClassCastException here.
            ConstraintLayout clNoteItem = (ConstraintLayout) rootView;

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.ivMoreOptions;
            AppCompatImageView ivMoreOptions = ViewBindings.findChildViewById(rootView, id);
            if (ivMoreOptions == null) {
                break missingId;
            }

            id = R.id.tvDate;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tvNoteNum;
            AppCompatTextView tvNoteNum = ViewBindings.findChildViewById(rootView, id);
            if (tvNoteNum == null) {
                break missingId;
            }

            id = R.id.tvNoteTitle;
            AppCompatTextView tvNoteTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvNoteTitle == null) {
                break missingId;
            }

            return new ItemNoteBinding((ConstraintLayout) rootView, clNoteItem, divider,
                    ivMoreOptions, tvDate, tvNoteNum, tvNoteTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
