// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): one cell of
// a table row, with its width in points.
package com.wwdablu.soumya.simplypdf.composers.properties.cell;

public abstract class Cell {
    protected final int width;

    protected Cell(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
