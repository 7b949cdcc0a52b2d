// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): the entry
// point that configures a new document written to the given file.
package com.wwdablu.soumya.simplypdf;

import android.content.Context;
import android.print.PrintAttributes;

import com.wwdablu.soumya.simplypdf.document.DocumentInfo;
import com.wwdablu.soumya.simplypdf.document.Margin;

import java.io.File;

public final class SimplyPdf {
    private SimplyPdf() {
    }

    public static Builder with(Context context, File file) {
        return new Builder(context, file);
    }

    public static final class Builder {
        private final Context context;
        private final File file;
        private DocumentInfo.ColorMode colorMode = DocumentInfo.ColorMode.COLOR;
        private PrintAttributes.MediaSize paperSize = PrintAttributes.MediaSize.ISO_A4;
        private Margin margin = new Margin(0, 0, 0, 0, null);
        private DocumentInfo.Orientation orientation = DocumentInfo.Orientation.PORTRAIT;

        Builder(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        public Builder colorMode(DocumentInfo.ColorMode colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        public Builder paperSize(PrintAttributes.MediaSize paperSize) {
            this.paperSize = paperSize;
            return this;
        }

        public Builder margin(Margin margin) {
            this.margin = margin;
            return this;
        }

        public Builder paperOrientation(DocumentInfo.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public SimplyPdfDocument build() {
            int width = paperSize.getWidthMils() * 72 / 1000;
            int height = paperSize.getHeightMils() * 72 / 1000;
            if (orientation == DocumentInfo.Orientation.LANDSCAPE) {
                int t = width;
                width = height;
                height = t;
            }
            return new SimplyPdfDocument(context, file, width, height, margin, colorMode);
        }
    }
}
