// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): how a
// piece of text is drawn.
package com.wwdablu.soumya.simplypdf.composers.properties;

import android.graphics.Typeface;
import android.text.Layout;

public class TextProperties {
    private String textColor = "#000000";
    private int textSize = 12;
    private Typeface typeface = Typeface.DEFAULT;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }
}
