// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): the page
// margins in points. The fifth constructor argument is the unused trailing parameter the caller
// passes as null.
package com.wwdablu.soumya.simplypdf.document;

public class Margin {
    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public Margin(int start, int top, int end, int bottom, Object unused) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }
}
