package com.braravik.framework3rd.common.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ImageUtils.wmfToPng with Batik on a WMF that the test writes. */
public class ImageUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a placeable header, a red brush and a rectangle */
	static byte[] redRectangleWmf() {
		// Sizes: 22-byte placeable header, 18-byte standard header, then six records, 102 bytes in
		// all; the file size in words leaves out the placeable header: (102 - 22) / 2 = 40.
		ByteBuffer wmf = ByteBuffer.allocate(22 + 18 + 10 + 10 + 14 + 8 + 14 + 6).order(ByteOrder.LITTLE_ENDIAN);
		wmf.putInt(0x9AC6CDD7).putShort((short) 0);
		wmf.putShort((short) 0).putShort((short) 0).putShort((short) 100).putShort((short) 100);
		wmf.putShort((short) 1440).putInt(0);
		short checksum = 0;
		// The checksum is the XOR of the ten 16-bit words, 20 bytes, before it.
		for (int i = 0; i < 20; i += 2) {
			checksum ^= wmf.getShort(i);
		}
		wmf.putShort(checksum);
		// standard header: type, header words, version, file words, objects, largest record words, members
		wmf.putShort((short) 1).putShort((short) 9).putShort((short) 0x0300).putInt((wmf.capacity() - 22) / 2)
				.putShort((short) 1).putInt(7).putShort((short) 0);
		wmf.putInt(5).putShort((short) 0x020B).putShort((short) 0).putShort((short) 0); // SETWINDOWORG y, x
		wmf.putInt(5).putShort((short) 0x020C).putShort((short) 100).putShort((short) 100); // SETWINDOWEXT y, x
		wmf.putInt(7).putShort((short) 0x02FC).putShort((short) 0).putInt(0x000000FF).putShort((short) 0); // solid red brush
		wmf.putInt(4).putShort((short) 0x012D).putShort((short) 0); // SELECTOBJECT
		wmf.putInt(7).putShort((short) 0x041B).putShort((short) 100).putShort((short) 100).putShort((short) 0)
				.putShort((short) 0); // RECTANGLE bottom, right, top, left
		wmf.putInt(3).putShort((short) 0); // EOF
		return wmf.array();
	}

	@Test
	public void aWmfIsConvertedToAPictureBesideIt() throws Exception {
		File wmf = folder.newFile("drawing.wmf");
		FileOutputStream out = new FileOutputStream(wmf);
		out.write(redRectangleWmf());
		out.close();

		ImageUtils.wmfToPng(wmf.getPath());

		// The picture is written beside the input, with the same base name and .png.
		BufferedImage picture = ImageIO.read(new File(folder.getRoot(), "drawing.png"));
		// The centre is sampled, away from the rectangle's edges.
		int rgb = picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
		// Each channel may be off by up to 40.
		assertEquals("red at the centre", 0xFF, (rgb >> 16) & 0xFF, 40);
		assertEquals(0, rgb & 0xFF, 40);
	}

}
