// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): how the
// borders of a table are drawn.
package com.wwdablu.soumya.simplypdf.composers.properties;

public class TableProperties {
    private String borderColor = "#000000";
    private int borderWidth = 1;

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
}
