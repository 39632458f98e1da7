package com.fs.dev.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * An .xls or .xlsx workbook written as a PDF: each visible sheet starts a page (A4, landscape when
 * the sheet prints so) and is one table of its used cells, with all its columns fitted into the
 * page width (each as wide as in the sheet, or as its widest text; when they are wider than the
 * page, the columns and their text shrink by one factor). Cells read as Excel displays them (formulas evaluated),
 * with their font size, bold, alignment, borders and merged cells. The text font is FontConfig's
 * DEFAULT (DEFAULT_BOLD), else Helvetica.
 */
public class ExcelDocument {

	private static final float MARGIN = 20f;

	private Workbook workbook = null;
	private BaseFont normalFont = null;
	private BaseFont boldFont = null;

	/**
	 * Reads the whole workbook and closes the stream.
	 */
	public ExcelDocument(InputStream input) throws Exception {
		try {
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
		normalFont = createBaseFont("DEFAULT", BaseFont.HELVETICA);
		boldFont = createBaseFont("DEFAULT_BOLD", BaseFont.HELVETICA_BOLD);
		Document document = new Document(PageSize.A4, MARGIN, MARGIN, MARGIN, MARGIN);
		OutputStream out = new FileOutputStream(output);
		try {
			PdfWriter.getInstance(document, out);
			for ( int i = 0; i < workbook.getNumberOfSheets(); i++ ) {
				if ( workbook.isSheetHidden(i) || workbook.isSheetVeryHidden(i) )
					continue;
				Sheet sheet = workbook.getSheetAt(i);
				Rectangle page = sheet.getPrintSetup().getLandscape() ? PageSize.A4.rotate() : PageSize.A4;
				PdfPTable table = createTable(sheet, page.getWidth() - 2 * MARGIN);
				if ( table == null )
					continue;
				document.setPageSize(page);
				if ( document.isOpen() )
					document.newPage();
				else
					document.open();
				document.add(table);
			}
			if ( !document.isOpen() ) {
				document.open();
				document.add(new Paragraph(" "));
			}
		}
		finally {
			if ( document.isOpen() )
				document.close();
			out.close();
		}
	}

	/**
	 * The sheet's table, or null for a sheet without cells. A column is as wide as in the sheet,
	 * or as its widest unmerged, unwrapped text in the PDF font; when the columns together are
	 * wider than the page, all of them and their text shrink by the same factor.
	 */
	private PdfPTable createTable(Sheet sheet, float pageWidth) throws Exception {
		int columns = 0;
		for ( int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++ ) {
			Row row = sheet.getRow(r);
			if ( row != null && row.getLastCellNum() > columns )
				columns = row.getLastCellNum();
		}
		int[] visible = new int[columns];
		int count = 0;
		for ( int c = 0; c < columns; c++ ) {
			if ( !sheet.isColumnHidden(c) && sheet.getColumnWidth(c) > 0 )
				visible[count++] = c;
		}
		if ( count == 0 )
			return null;
		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		float[] widths = new float[count];
		float sheetWidth = 0;
		for ( int k = 0; k < count; k++ ) {
			widths[k] = sheet.getColumnWidthInPixels(visible[k]) * 0.75f;
			for ( int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++ ) {
				Row row = sheet.getRow(r);
				Cell cell = row == null ? null : row.getCell(visible[k]);
				if ( cell == null || row.getZeroHeight() || cell.getCellStyle().getWrapText() || findMergedRegion(sheet, r, visible[k]) != null )
					continue;
				Font font = createFont(cell, 1f);
				float need = font.getBaseFont().getWidthPoint(formatCell(cell, formatter, evaluator), font.getSize()) + 6f;
				widths[k] = Math.max(widths[k], need);
			}
			sheetWidth += widths[k];
		}
		// all columns in one page: shrink the text as much as the columns
		float scale = sheetWidth > pageWidth ? pageWidth / sheetWidth : 1f;

		PdfPTable table = new PdfPTable(widths);
		table.setWidthPercentage(100);
		for ( int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++ ) {
			Row row = sheet.getRow(r);
			if ( row != null && row.getZeroHeight() )
				continue;
			for ( int k = 0; k < count; k++ ) {
				int c = visible[k];
				CellRangeAddress region = findMergedRegion(sheet, r, c);
				if ( region != null && (region.getFirstRow() != r || region.getFirstColumn() != c) )
					continue;
				Cell cell = row == null ? null : row.getCell(c);
				PdfPCell pdfcell = createCell(sheet, cell, formatter, evaluator, scale);
				if ( row != null )
					pdfcell.setMinimumHeight(row.getHeightInPoints() * scale);
				if ( region != null ) {
					pdfcell.setColspan(countVisibleColumns(visible, count, region));
					pdfcell.setRowspan(countVisibleRows(sheet, region));
				}
				table.addCell(pdfcell);
			}
		}
		table.completeRow();
		return table;
	}

	private PdfPCell createCell(Sheet sheet, Cell cell, DataFormatter formatter, FormulaEvaluator evaluator, float scale) {
		int border = sheet.isPrintGridlines() ? Rectangle.BOX : Rectangle.NO_BORDER;
		PdfPCell pdfcell = null;
		if ( cell == null ) {
			pdfcell = new PdfPCell(new Phrase("", new Font(normalFont, 10f * scale)));
		}
		else {
			pdfcell = new PdfPCell(new Phrase(formatCell(cell, formatter, evaluator), createFont(cell, scale)));
			CellStyle style = cell.getCellStyle();
			pdfcell.setHorizontalAlignment(parseAlignment(style.getAlignment(), cell));
			if ( style.getBorderTop() != CellStyle.BORDER_NONE ) border |= Rectangle.TOP;
			if ( style.getBorderBottom() != CellStyle.BORDER_NONE ) border |= Rectangle.BOTTOM;
			if ( style.getBorderLeft() != CellStyle.BORDER_NONE ) border |= Rectangle.LEFT;
			if ( style.getBorderRight() != CellStyle.BORDER_NONE ) border |= Rectangle.RIGHT;
		}
		pdfcell.setBorder(border);
		pdfcell.setBorderWidth(0.5f);
		pdfcell.setPadding(2f * scale);
		return pdfcell;
	}

	/**
	 * The cell's text as Excel shows it; a formula the evaluator cannot work out shows as written.
	 */
	private static String formatCell(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator) {
		try {
			return formatter.formatCellValue(cell, evaluator);
		}
		catch ( RuntimeException ex ) {
			return formatter.formatCellValue(cell);
		}
	}

	/**
	 * The PDF font of the cell's size (times the scale) and weight.
	 */
	private Font createFont(Cell cell, float scale) {
		org.apache.poi.ss.usermodel.Font font = workbook.getFontAt(cell.getCellStyle().getFontIndex());
		return new Font(font.getBold() ? boldFont : normalFont, Math.max(font.getFontHeightInPoints() * scale, 3f));
	}

	/**
	 * Excel's alignment; "general" puts numbers right and text left.
	 */
	private static int parseAlignment(short alignment, Cell cell) {
		switch ( alignment ) {
		case CellStyle.ALIGN_CENTER :
		case CellStyle.ALIGN_CENTER_SELECTION :
			return Element.ALIGN_CENTER;
		case CellStyle.ALIGN_RIGHT :
			return Element.ALIGN_RIGHT;
		case CellStyle.ALIGN_JUSTIFY :
			return Element.ALIGN_JUSTIFIED;
		case CellStyle.ALIGN_GENERAL :
			int type = cell.getCellType() == Cell.CELL_TYPE_FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
			return type == Cell.CELL_TYPE_NUMERIC ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
		default :
			return Element.ALIGN_LEFT;
		}
	}

	private static CellRangeAddress findMergedRegion(Sheet sheet, int row, int column) {
		for ( int i = 0; i < sheet.getNumMergedRegions(); i++ ) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if ( region.isInRange(row, column) )
				return region;
		}
		return null;
	}

	private static int countVisibleColumns(int[] visible, int count, CellRangeAddress region) {
		int span = 0;
		for ( int k = 0; k < count; k++ ) {
			if ( visible[k] >= region.getFirstColumn() && visible[k] <= region.getLastColumn() )
				span++;
		}
		return span;
	}

	private static int countVisibleRows(Sheet sheet, CellRangeAddress region) {
		int span = 0;
		for ( int r = region.getFirstRow(); r <= region.getLastRow(); r++ ) {
			Row row = sheet.getRow(r);
			if ( row == null || !row.getZeroHeight() )
				span++;
		}
		return span;
	}

	private static BaseFont createBaseFont(String key, String fallback) throws Exception {
		String filename = FontConfig.getString(key);
		if ( filename != null ) {
			try {
				return BaseFont.createFont(filename, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		return BaseFont.createFont(fallback, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
	}
}
