package com.fs.dev.report;

import com.fs.bean.misc.Trace;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MXReport whose PDF documents can be joined, in order, into one file given with -merge.
 */
public class IXReport extends MXReport {

	private String mergedFile = null;

	public IXReport(String id) {
		super(id);
	}

	public static void usageIInfo() {
		System.out.println("\t-merge\tmerge the pdf documents into one file");
	}

	public String getMergedFile() {
		return mergedFile;
	}

	/**
	 * Joins the PDF files among the output files, in order, into the merged file.
	 */
	protected void mergeDocuments() throws Exception {
		List<String> pdfs = new ArrayList<String>();
		for (String file : getOutputFiles()) {
			// The extension test ignores case, so "A.PDF" counts; other outputs such as
			// spreadsheets are skipped.
			if (file != null && file.toLowerCase().endsWith(".pdf") && new File(file).exists())
				pdfs.add(file);
		}
		// With no PDF to join, no merged file is created.
		if (pdfs.isEmpty())
			return;
		// Creates missing parent folders first, since FileOutputStream cannot create them.
		File pfile = new File(getMergedFile()).getAbsoluteFile().getParentFile();
		if (pfile != null && !pfile.exists())
			pfile.mkdirs();
		Document document = new Document();
		PdfCopy copy = new PdfCopy(document, new FileOutputStream(getMergedFile()));
		document.open();
		for (String file : pdfs) {
			PdfReader reader = new PdfReader(file);
			for (int i = 1; i <= reader.getNumberOfPages(); i++)
				copy.addPage(copy.getImportedPage(reader, i));
			// Writes out what the copy holds of this reader before the reader is closed.
			copy.freeReader(reader);
			reader.close();
		}
		document.close();
		Trace.info(this, "merged " + pdfs.size() + " documents into " + getMergedFile());
	}

	@Override
	public String processExport(Connection privateConnection, Connection centerConnection, Connection globalConnection, Map transientVar) throws Exception {
		String result = super.processExport(privateConnection, centerConnection, globalConnection, transientVar);
		// A blank name skips the merge as if none were given.
		if (getMergedFile() != null && getMergedFile().trim().length() > 0)
			mergeDocuments();
		return result;
	}

	@Override
	public void readArguments(String[] args) throws Exception {
		// A null array skips the parent's reading as well.
		if (args == null)
			return;
		super.readArguments(args);
		// Stops one short of the end so args[i + 1] exists; a trailing "-merge" is ignored, and
		// with repeats the last one wins.
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase("-merge"))
				setMergedFile(args[i + 1]);
		}
	}

	public void setMergedFile(String mergedFile) {
		this.mergedFile = mergedFile;
	}
}
