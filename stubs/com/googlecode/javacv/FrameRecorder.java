/*
 * Stand-in for JavaCV's FrameRecorder, which no package registry serves: only what this project
 * calls. It encodes the frames it is given as H.264 into an MP4 file with jcodec.
 */
package com.googlecode.javacv;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Unlike JavaCV, where FrameRecorder is abstract and subclasses such as FFmpegFrameRecorder
 * encode, this class is concrete and encodes itself.
 */
public class FrameRecorder {

	public static class Exception extends java.lang.Exception {
		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final String filename;
	private final int imageWidth;
	private final int imageHeight;
	private double frameRate = 30;
	private SeekableByteChannel channel;
	private SequenceEncoder encoder;

	public FrameRecorder(String filename, int imageWidth, int imageHeight) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	/** Opens the file, its folders made, for frames of the size given. */
	public void start() throws Exception {
		try {
			File file = new File(filename);
			file.getAbsoluteFile().getParentFile().mkdirs();
			channel = NIOUtils.writableChannel(file);
			// jcodec 0.2.5 writes its MOV format through its MP4 muxer, as an ISO file of brand "isom".
			encoder = new SequenceEncoder(channel, Rational.R((int) Math.round(frameRate * 1000), 1000), Format.MOV,
					Codec.H264, null);
		} catch (IOException e) {
			throw new Exception("Could not start recording " + filename, e);
		}
	}

	/** Encodes one frame; it must have the size given at construction. */
	public void record(Bitmap frame) throws Exception {
		Picture picture = Picture.create(imageWidth, imageHeight, ColorSpace.RGB);
		byte[] rgb = picture.getPlaneData(0);
		int[] pixels = new int[imageWidth * imageHeight];
		frame.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		for (int i = 0; i < pixels.length; i++) {
			// jcodec keeps samples as signed bytes, 128 below their value.
			rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xFF) - 128);
			rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xFF) - 128);
			rgb[3 * i + 2] = (byte) ((pixels[i] & 0xFF) - 128);
		}
		try {
			encoder.encodeNativeFrame(picture);
		} catch (IOException e) {
			throw new Exception("Could not record a frame", e);
		}
	}

	/** Writes the MP4's index and closes the file. */
	public void stop() throws Exception {
		try {
			encoder.finish();
			channel.close();
		} catch (IOException e) {
			throw new Exception("Could not finish " + filename, e);
		}
	}
}
