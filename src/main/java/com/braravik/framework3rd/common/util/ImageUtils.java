/*
 * Converts a WMF file on disk to a PNG beside it. The file is read into memory, Batik's WMF
 * transcoder turns it into SVG in a byte buffer, a PNG transcoder renders that SVG, and the PNG
 * bytes are written to a path derived from the input path.
 */
package com.braravik.framework3rd.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.wmf.tosvg.WMFTranscoder;

public class ImageUtils {
	 public static void wmfToPng(String wmfPath) throws Exception {
		 File wmf = new File(wmfPath);
		 FileInputStream wmfStream = new FileInputStream(wmf);
		 byte[] bf = new byte[wmfStream.available()];
		 wmfStream.read(bf);
		 wmfStream.close();
		
		 //画布的高宽
		 TranscodingHints hints = new TranscodingHints();
		 // These 20-by-20 hints go only to the WMF-to-SVG step; the PNG transcoder below gets no
		 // hints, so it renders at the size the SVG declares.
		 hints.put(ImageTranscoder.KEY_WIDTH, new Float(20));
		 hints.put(ImageTranscoder.KEY_HEIGHT, new Float(20));
		
		 TranscoderInput input = new TranscoderInput(new ByteArrayInputStream(bf));
		 ByteArrayOutputStream svg = new ByteArrayOutputStream();
		 TranscoderOutput output = new TranscoderOutput(svg);
		
		 //从wmf转为svg
		 WMFTranscoder transcoder = new WMFTranscoder(); 
		 transcoder.setTranscodingHints(hints);
		 transcoder.transcode(input, output);
		
		 //从svg转为png
		 ImageTranscoder pngTranscoder = new PNGTranscoder(); 
		 ByteArrayOutputStream png = new ByteArrayOutputStream();
		 pngTranscoder.transcode(new TranscoderInput(new ByteArrayInputStream(svg.toByteArray())),new TranscoderOutput(png));
		
		 // Only a trailing lowercase "wmf" is replaced, so "a.wmf" becomes "a.png"; for "a.WMF"
		 // the path is unchanged and the PNG is written over the input file.
		 String pngFile = wmfPath.replaceAll("wmf$", "png");
		 FileOutputStream pngOut = new FileOutputStream(pngFile);
		 pngOut.write(png.toByteArray());
		 pngOut.flush();
		 pngOut.close();
	 }
}
