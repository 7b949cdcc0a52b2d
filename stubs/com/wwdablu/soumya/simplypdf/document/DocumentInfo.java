// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): the
// colour mode and paper orientation of a document.
package com.wwdablu.soumya.simplypdf.document;

public class DocumentInfo {
    public enum ColorMode {
        MONO, COLOR
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }
}
