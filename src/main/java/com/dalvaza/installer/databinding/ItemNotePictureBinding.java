/*
 * Binds a note picture item: inflate creates item_note_picture without attaching it, optionally
 * adds it to the parent, and passes the root to bind. bind resolves the delete icon, the image and
 * its label by id and throws if any is absent. The returned binding therefore holds three non-null
 * children plus the ConstraintLayout root returned by getRoot.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class ItemNotePictureBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView ivDelete;

    @NonNull
    public final AppCompatImageView ivNoteImage;

    @NonNull
    public final AppCompatTextView tvImageLabel;

    private ItemNotePictureBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivNoteImage,
            @NonNull AppCompatTextView tvImageLabel) {
        this.rootView = rootView;
        this.ivDelete = ivDelete;
        this.ivNoteImage = ivNoteImage;
        this.tvImageLabel = tvImageLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNotePictureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_note_picture, parent, false);
        // Adding after inflation has the same effect as attaching during inflation; parent must be
        // non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNotePictureBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups go iv_delete, ivNoteImage, tvImageLabel, and id is set before each one. A break
        // therefore leaves id on the first one not found, for example ivNoteImage when only the
        // image is absent.
        missingId: {
            id = R.id.iv_delete;
            AppCompatImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.ivNoteImage;
            AppCompatImageView ivNoteImage = ViewBindings.findChildViewById(rootView, id);
            if (ivNoteImage == null) {
                break missingId;
            }

            id = R.id.tvImageLabel;
            AppCompatTextView tvImageLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvImageLabel == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout and otherwise throws
            // ClassCastException.
            return new ItemNotePictureBinding((ConstraintLayout) rootView, ivDelete, ivNoteImage,
                    tvImageLabel);
        }
        // getResourceName yields the full package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
