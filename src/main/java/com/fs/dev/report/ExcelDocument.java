package com.fs.dev.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * An .xls or .xlsx workbook written as a PDF: each sheet starts a page and is one table of its
 * cells as Excel displays them, with all its columns in the page width (in the proportions of the
 * sheet's column widths). The text font is FontConfig's DEFAULT, else Helvetica.
 */
public class ExcelDocument {

	private Workbook workbook = null;

	/**
	 * Reads the whole workbook and closes the stream.
	 */
	public ExcelDocument(InputStream input) throws Exception {
		try {
			// The factory tells .xls from .xlsx by content. The stream is closed even when reading
			// fails.
			workbook = WorkbookFactory.create(input);
		}
		finally {
			input.close();
		}
	}

	/**
	 * Writes the PDF file; a workbook with no cell gives one empty page.
	 */
	public void convertToPdf(File output) throws Exception {
		String fontfile = FontConfig.getString("DEFAULT");
		// IDENTITY_H with an embedded font can show any character the font has. The Helvetica
		// fallback covers only CP1252 characters.
		BaseFont basefont = fontfile != null ? BaseFont.createFont(fontfile, BaseFont.IDENTITY_H, BaseFont.EMBEDDED)
				: BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		Font font = new Font(basefont, 9f);
		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		Document document = new Document(PageSize.A4, 20f, 20f, 20f, 20f);
		OutputStream out = new FileOutputStream(output);
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			// Gives the document content even when no sheet adds a table, since closing a document
			// with no pages fails.
			document.add(new Paragraph(" "));
			for ( int i = 0; i < workbook.getNumberOfSheets(); i++ ) {
				Sheet sheet = workbook.getSheetAt(i);
				int columns = 0;
				for ( Row row : sheet )
					columns = Math.max(columns, row.getLastCellNum());
				if ( columns <= 0 )
					continue;
				// all columns in one page: widths relative to the sheet's, over the page width
				float[] widths = new float[columns];
				for ( int c = 0; c < columns; c++ )
					widths[c] = Math.max(sheet.getColumnWidth(c), 1);
				PdfPTable table = new PdfPTable(widths);
				table.setWidthPercentage(100);
				// Missing rows become blank cells, so each row has exactly `columns` cells and the
				// grid stays aligned.
				for ( int r = 0; r <= sheet.getLastRowNum(); r++ ) {
					Row row = sheet.getRow(r);
					for ( int c = 0; c < columns; c++ ) {
						// The evaluator makes formula cells show their results as Excel displays
						// them.
						String text = row == null || row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c), evaluator);
						table.addCell(new Phrase(text, font));
					}
				}
				// The first sheet follows the blank paragraph on page one, and each later sheet
				// starts a new page.
				if ( i > 0 )
					document.newPage();
				document.add(table);
			}
		}
		finally {
			// Closing the document writes the PDF out, so it must come before the stream is
			// closed.
			document.close();
			out.close();
		}
	}
}
