package com.fs.dev.report;

import java.io.File;

import fr.opensagres.xdocreport.document.images.FileImageProvider;

/**
 * A picture file for an image field of a docx layout. The picture takes the size of the layout's
 * image placeholder (not the file's own size).
 */
public class FileImage extends FileImageProvider {

	private File file = null;

	public FileImage(File file) {
		super(file);
		// The file is kept so doIsValid can check it without opening it. Since it is checked on
		// each call, a file that appears later counts as valid.
		this.file = file;
	}

	/**
	 * A picture is valid when its file can be read. Unlike the parent, which opens the file to
	 * tell and leaves it open (and logs an error for a missing one), this looks at the file only;
	 * an invalid picture is handled by the field's null image behaviour.
	 */
	@Override
	protected boolean doIsValid() {
		return file != null && file.isFile() && file.canRead();
	}
}
