/*
 * Runs JXReport and XLSReport over two tso rows, taken either from SQL or from a bean provider's
 * actions. The tests read the written xlsx, xls, docx or PDF back with POI, PDFBox or the docx's
 * document XML. They cover report parameters, per-field formats, PDF conversion in memory or
 * through a temporary spreadsheet, and several template sheets renamed in one run.
 */
package com.fs.dev.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.TestConfig;

public class JXReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SQL = "select * from tso order by mktid";

	/**
	 * Each test gets a fresh database in its own temporary folder. SET1 sorts before TAS1, so SET1
	 * fills the first data row.
	 */
	@Before
	public void data() throws Exception {
		TestConfig.use(tmp.getRoot());
		TestConfig.execute("insert into tso values ('TAS1','PTT',100,35,DATE '2024-01-15',TIME '10:30:00',TIMESTAMP '2024-01-15 10:30:00','PTT Public','A100')",
				"insert into tso values ('SET1','KBANK',300,140,DATE '2024-03-01',TIME '09:00:00',TIMESTAMP '2024-03-01 09:00:00','Kasikorn','B300')");
	}

	String out(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	static Workbook workbook(String file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return WorkbookFactory.create(in);
		}
	}

	static String cell(Workbook wb, String sheet, int row, int col) {
		Row r = wb.getSheet(sheet).getRow(row);
		// A row that does not exist gives null, while a blank cell in an existing row gives empty
		// text.
		return r == null ? null : new DataFormatter().formatCellValue(r.getCell(col));
	}

	static String pdfText(String file) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(file))) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	public void sqlRowsUnderRootWithParametersAndPictures() throws Exception {
		// -pr sets title, which lands in row 0, column 1. -fmt makes effdate read yyyy-MM-dd.
		JXReport.main(new String[] { "-layout", "layouts/TSO.xlsx", "-sql", SQL, "-section", "REFDB", "-pr", "title=Hello",
				"-fmt", "effdate=yyyy-MM-dd", "-type", "xlsx", "-out", out("a.xlsx") });
		Workbook wb = workbook(out("a.xlsx"));
		assertEquals("Hello", cell(wb, "Sheet1", 0, 1));
		assertEquals("SET1 2024-03-01", cell(wb, "Sheet1", 2, 0) + " " + cell(wb, "Sheet1", 2, 5));
		assertEquals("TAS1 2024-01-15", cell(wb, "Sheet1", 3, 0) + " " + cell(wb, "Sheet1", 3, 5));
		// The same query and format are used again, this time against a Word layout.
		JXReport.main(new String[] { "-layout", "layouts/DOCX004.docx", "-sql", SQL, "-section", "REFDB",
				"-fmt", "effdate=yyyy-MM-dd", "-out", out("a.docx") });
		String xml = XReportTest.documentText(new File(out("a.docx")));
		assertTrue(xml.contains("TAS1") && xml.contains("Kasikorn") && xml.contains("2024-03-01"));
	}

	@Test
	public void xlsReportWritesXlsAndNeedsItsLayout() throws Exception {
		// -out names b.out, but the workbook is read from b.xls, the file the run produces.
		XLSReport.main(new String[] { "-layout", "layouts/TSO.xls", "-sql", SQL, "-section", "REFDB", "-out", out("b.out") });
		Workbook wb = workbook(out("b.xls"));
		assertTrue(wb instanceof HSSFWorkbook);
		assertEquals("TAS1", cell(wb, "Sheet1", 3, 0));
		try {
			// Without -layout, the run fails with a message that XLSReport.xls was not found.
			new XLSReport().runApplication(new String[] { "-xml", "layouts/sample.xml" });
			fail();
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("XLSReport.xls' not found"));
		}
	}

	@Test
	public void spreadsheetLayoutToPdfInMemoryOrThroughFile() throws Exception {
		JXReport.main(new String[] { "-layout", "layouts/TSO.xlsx", "-sql", SQL, "-section", "REFDB", "-pr", "title=Memo",
				"-type", "pdf", "-out", out("c.pdf") });
		// With no -fmt, the date shows as 15/01/2024.
		String text = pdfText(out("c.pdf"));
		assertTrue(text, text.contains("Memo") && text.contains("TAS1 PTT PTT Public 100 35 15/01/2024 A100"));
		// The in-memory path leaves no spreadsheet beside the PDF.
		assertFalse(new File(out("c.xls")).exists());
		// With XLS2PDF_CONVERT_STYLE set to TEMP, the conversion goes through a file, so d.xls is
		// left next to d.pdf.
		TestConfig.use(tmp.getRoot(), "XLS2PDF_CONVERT_STYLE", "TEMP");
		XLSReport.main(new String[] { "-layout", "layouts/TSO.xls", "-sql", SQL, "-section", "REFDB", "-type", "pdf", "-out", out("d.pdf") });
		assertTrue(pdfText(out("d.pdf")).contains("SET1 KBANK Kasikorn"));
		assertEquals("SET1", cell(workbook(out("d.xls")), "Sheet1", 2, 0));
	}

	@Test
	public void providerActionsAndMultipleSheets() throws Exception {
		// This is cleared at the end of the test, but only if the test gets that far.
		System.setProperty("qrcode.dir", tmp.getRoot().getPath() + "/");
		String[] base = { "-layout", "layouts/TSO.xls", "-provider", "com.fs.bean.TSOData", "-section", "REFDB", "-type", "xls" };
		// The insert action takes its member values from the -pr pairs, and the result fills the
		// TSOData sheet.
		JXReport.main(concat(base, "-action", "insert", "-pr", "mktid=NEW1", "-pr", "share=AOT", "-pr", "unit=50", "-pr", "accountno=C400", "-out", out("e.xls")));
		assertEquals("NEW1 AOT 50", cell(workbook(out("e.xls")), "TSOData", 0, 0) + " " + cell(workbook(out("e.xls")), "TSOData", 0, 1)
				+ " " + cell(workbook(out("e.xls")), "TSOData", 0, 2));
		// retrieve with mktid TAS1 reads back the first inserted row, with its share PTT.
		JXReport.main(concat(base, "-action", "retrieve", "-pr", "mktid=TAS1", "-out", out("f.xls")));
		Workbook wb = workbook(out("f.xls"));
		assertEquals("PTT TAS1", cell(wb, "TSOData", 0, 1) + " " + cell(wb, "TSOData", 2, 0));
		// collect with mktid NE finds the NEW1 row inserted above. -multi fills the two named
		// templates and names the result sheets rows and bean.
		JXReport.main(concat(base, "-action", "collect", "-pr", "mktid=NE", "-multi", "-templates", "Sheet1,TSOData",
				"-results", "rows,bean", "-out", out("g.xls")));
		wb = workbook(out("g.xls"));
		// Row 2 of bean holds the single collected row, and row 0, column 3 is blank.
		assertEquals("NEW1 ", cell(wb, "bean", 2, 0) + " " + cell(wb, "bean", 0, 3)); // no "lists" entry
		assertEquals(null, cell(wb, "bean", 3, 0));
		// Both templates survive, in the given order, under their new names.
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("rows", wb.getSheetName(0));
		System.clearProperty("qrcode.dir");
	}

	/**
	 * Appends b after a in a new array and leaves both inputs unchanged.
	 */
	static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
