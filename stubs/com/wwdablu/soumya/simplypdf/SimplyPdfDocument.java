// Stand-in for SimplyPDF (com.github.wwdablu:SimplyPDF, which no registry here serves): a PDF
// written with the served iText (com.itextpdf:itextg). Text and tables flow down the page and
// continue on a new page when the page is full; finish() closes the file.
package com.wwdablu.soumya.simplypdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.wwdablu.soumya.simplypdf.composers.properties.TableProperties;
import com.wwdablu.soumya.simplypdf.composers.properties.TextProperties;
import com.wwdablu.soumya.simplypdf.composers.properties.cell.Cell;
import com.wwdablu.soumya.simplypdf.composers.properties.cell.TextCell;
import com.wwdablu.soumya.simplypdf.document.DocumentInfo;
import com.wwdablu.soumya.simplypdf.document.Margin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class SimplyPdfDocument {
    private static final float CELL_PADDING = 4f;

    private final Context context;
    private final File file;
    private final int pageWidth;
    private final Margin margin;
    private final DocumentInfo.ColorMode colorMode;
    private final Document document;
    private final TextComposer text = new TextComposer();
    private final TableComposer table = new TableComposer();

    SimplyPdfDocument(Context context, File file, int pageWidth, int pageHeight, Margin margin,
                      DocumentInfo.ColorMode colorMode) {
        this.context = context;
        this.file = file;
        this.pageWidth = pageWidth;
        this.margin = margin;
        this.colorMode = colorMode;
        document = new Document(new Rectangle(pageWidth, pageHeight), margin.start, margin.end, margin.top, margin.bottom);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(file));
        } catch (DocumentException | FileNotFoundException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        document.open();
    }

    public TextComposer getText() {
        return text;
    }

    public TableComposer getTable() {
        return table;
    }

    public int getUsablePageWidth() {
        return pageWidth - margin.start - margin.end;
    }

    public void newPage() {
        document.newPage();
    }

    public void insertEmptyLines(int count) {
        Font font = font(new TextProperties());
        for (int i = 0; i < count; i++) {
            add(new Paragraph(" ", font));
        }
    }

    /** Ends the document and closes the file. */
    public void finish() {
        document.close();
    }

    private void add(Element element) {
        try {
            document.add(element);
        } catch (DocumentException e) {
            throw new IllegalStateException("Cannot add to " + file, e);
        }
    }

    private BaseColor color(String value) {
        int c = Color.parseColor(value);
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        if (colorMode == DocumentInfo.ColorMode.MONO) {
            int grey = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            r = grey;
            g = grey;
            b = grey;
        }
        return new BaseColor(r, g, b);
    }

    private Font font(TextProperties properties) {
        Typeface typeface = properties.getTypeface();
        int style = Font.NORMAL;
        if (typeface != null && typeface.isBold()) {
            style |= Font.BOLD;
        }
        if (typeface != null && typeface.isItalic()) {
            style |= Font.ITALIC;
        }
        return new Font(Font.FontFamily.HELVETICA, properties.getTextSize(), style, color(properties.getTextColor()));
    }

    private static int alignment(TextProperties properties) {
        Layout.Alignment alignment = properties.getAlignment();
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            return Element.ALIGN_CENTER;
        }
        if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            return Element.ALIGN_RIGHT;
        }
        return Element.ALIGN_LEFT;
    }

    public class TextComposer {
        /** Writes the text as a paragraph across the usable width. */
        public void write(String value, TextProperties properties) {
            Paragraph paragraph = new Paragraph(value == null ? "" : value, font(properties));
            paragraph.setAlignment(alignment(properties));
            add(paragraph);
        }
    }

    public class TableComposer {
        /** Draws each row as bordered cells of the given widths; rows break across pages. */
        public void draw(List<? extends List<? extends Cell>> rows, TableProperties properties) {
            for (List<? extends Cell> row : rows) {
                if (row.isEmpty()) {
                    continue;
                }
                float[] widths = new float[row.size()];
                float total = 0;
                for (int i = 0; i < row.size(); i++) {
                    widths[i] = Math.max(1, row.get(i).getWidth());
                    total += widths[i];
                }
                PdfPTable pdfTable = new PdfPTable(row.size());
                try {
                    pdfTable.setTotalWidth(widths);
                } catch (DocumentException e) {
                    throw new IllegalStateException(e);
                }
                pdfTable.setTotalWidth(total);
                pdfTable.setLockedWidth(true);
                pdfTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                for (Cell cell : row) {
                    PdfPCell pdfCell;
                    if (cell instanceof TextCell) {
                        TextCell textCell = (TextCell) cell;
                        pdfCell = new PdfPCell(new Phrase(textCell.getText() == null ? "" : textCell.getText(), font(textCell.getProperties())));
                        pdfCell.setHorizontalAlignment(alignment(textCell.getProperties()));
                    } else {
                        pdfCell = new PdfPCell(new Phrase(""));
                    }
                    pdfCell.setPadding(CELL_PADDING);
                    pdfCell.setBorderWidth(properties.getBorderWidth());
                    pdfCell.setBorderColor(color(properties.getBorderColor()));
                    pdfTable.addCell(pdfCell);
                }
                add(pdfTable);
            }
        }
    }
}
