/*
 * Wraps SimplyPdf to create an A4 portrait colour PDF in an external directory, insert blank lines
 * and finish the document. createDocument returns the document that the other two functions take,
 * or null on failure. finishDocument should come last, after all content has been added.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.print.PrintAttributes

import com.wwdablu.soumya.simplypdf.SimplyPdf
import com.wwdablu.soumya.simplypdf.SimplyPdfDocument
import com.wwdablu.soumya.simplypdf.document.DocumentInfo
import com.wwdablu.soumya.simplypdf.document.Margin

import kotlinx.coroutines.runBlocking

import timber.log.Timber

object PdfHelper {

    fun addEmptyLine(doc: SimplyPdfDocument, number: Int) {
        doc.insertEmptyLines(number)
    }

    /**
     * Creates a new pdf document
     * @param context application context
     * @param directory folder in which the pdf is created
     * @param fileName name of the generated pdf
     */
    fun createDocument(context: Context, directory: String, fileName: String): SimplyPdfDocument? {

        return try {
            // The directory is created first so that createNewFile on the file inside it can
            // succeed; the mkdirs result is ignored, so an existing directory is fine.
            FileUtils.getExternalFile(context, directory, null).mkdirs()
            val outputFile = FileUtils.getExternalFile(context, directory, "$fileName.pdf")

            // An existing file is reused, and null is returned only when the file neither exists
            // nor can be created.
            if(outputFile.exists() || outputFile.createNewFile()) {
                val size = PrintAttributes.MediaSize.ISO_A4
                SimplyPdf.with(context, outputFile)
                    .colorMode(DocumentInfo.ColorMode.COLOR)
                    .paperSize(size)
                    .margin(Margin(15, 15, 15, 15, null))
                    .paperOrientation(DocumentInfo.Orientation.PORTRAIT)
                    .build()

            } else {
                null
            }

        } catch (e: Exception) {
            Timber.i( "PdfHelper - ${e.localizedMessage}")
            null
        }
    }

    fun finishDocument(doc: SimplyPdfDocument) {
        // runBlocking holds the calling thread until doc.finish() returns.
        runBlocking {
            doc.finish()
        }
    }

}
