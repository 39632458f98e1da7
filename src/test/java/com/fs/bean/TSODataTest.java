/*
 * Runs TSOData against an H2 database set up by TestConfig. It inserts one row, collects rows by
 * market id prefix while writing QR images of account numbers into a temporary folder, then
 * retrieves the inserted row.
 */
package com.fs.bean;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fs.TestConfig;
import com.fs.bean.ctrl.BeanData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class TSODataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void insertCollectByPrefixWithQrImagesAndRetrieve() throws Exception {
		TestConfig.use(tmp.getRoot());
		TestConfig.execute("insert into tso (mktid, share, accountno) values ('TAS', 'PTT', 'A100'), ('XYZ', 'SCB', 'A300')");
		File dir = tmp.newFolder("qr");
		// The trailing slash is needed because the folder is used as a prefix for the image names.
		System.setProperty("qrcode.dir", dir.getPath() + "/");
		try (Connection c = BeanData.getNewConnection("REFDB")) {
			TSOData bean = new TSOData();
			bean.setMktid("TAX");
			bean.setShare("KBANK");
			bean.setUnit(2500);
			bean.setEffdate(java.sql.Date.valueOf("2024-01-31"));
			bean.setAccountno("A200");
			assertEquals(1, bean.insert(c, c, c, null));
			// The prefix "TA" matches TAS and TAX but not XYZ, hence 2.
			bean.setMktid("TA");
			assertEquals(2, bean.collect(c, c, c, null));
			assertTrue(bean.list().isEmpty());
			// The image is named after the account and decodes back to the account text.
			File qr = new File(dir, "A200.png");
			assertEquals("A200", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new BufferedImageLuminanceSource(ImageIO.read(qr))))).getText());
			// A collected row holds the image's file name, not its full path.
			assertEquals("A100.png", ((TSOData) bean.childLists().get(0)).getAccountimage());
			// A row outside the prefix gets no image.
			assertFalse(new File(dir, "A300.png").exists());
			// The time is zeroed so the check after retrieve can show the image was not written
			// again.
			qr.setLastModified(0);
			bean = new TSOData();
			bean.setMktid("TAX");
			assertEquals(1, bean.retrieve(c, c, c, null)); // the row it loads
			assertEquals("KBANK 2500 2024-01-31", bean.getShare() + " " + bean.getUnit() + " " + bean.getEffdate());
			assertEquals(0, qr.lastModified()); // written once
		}
	}
}
