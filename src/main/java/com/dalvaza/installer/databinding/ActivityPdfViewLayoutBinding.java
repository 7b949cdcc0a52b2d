package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.EnToolbar;

/**
 * A view binding class for the layout R.layout.activity_pdf_view_layout.
 */
public final class ActivityPdfViewLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final PDFView pdfView;

    @NonNull
    public final EnToolbar tbPdfTitle;

    private ActivityPdfViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull PDFView pdfView,
            @NonNull EnToolbar tbPdfTitle) {
        this.rootView = rootView;
        this.pdfView = pdfView;
        this.tbPdfTitle = tbPdfTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPdfViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPdfViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pdf_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityPdfViewLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.pdfView;
            PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
            if (pdfView == null) {
                break missingId;
            }

            id = R.id.tbPdfTitle;
            EnToolbar tbPdfTitle = ViewBindings.findChildViewById(rootView, id);
            if (tbPdfTitle == null) {
                break missingId;
            }

            return new ActivityPdfViewLayoutBinding((LinearLayout) rootView, pdfView, tbPdfTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
