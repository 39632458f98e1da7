/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use; the work is done by Document through xdocreport, iText and PDFBox.
 */
package com.aspose.words;

/**
 * The options of a save; the subclass names the format (PdfSaveOptions, ImageSaveOptions).
 */
public abstract class SaveOptions {

}
