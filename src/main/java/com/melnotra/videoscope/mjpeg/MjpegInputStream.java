package com.melnotra.videoscope.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnotra.videoscope.utils.MutiThreadManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The frames of an MJPEG stream: a multipart HTTP body whose parts each hold one JPEG, found by
 * the part's Content-Length or, without one, by the JPEG's start and end markers.
 */
public class MjpegInputStream extends DataInputStream {
	private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
	/**
	 * Must be 1 or more, because 0 makes the modulo in readMjpegFrame throw. With 1, every frame
	 * is decoded.
	 */
	private int skip = 1;
	private int count = 0;
	private volatile MutiThreadManager mutiThreadManager;

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/** Only one frame in every skip is decoded and handed out. */
	public void setSkip(int skip) {
		this.skip = skip;
	}

	/** The recorder that gets the frames of a recording. */
	public void setMutiThreadManager(MutiThreadManager mutiThreadManager) {
		this.mutiThreadManager = mutiThreadManager;
	}

	/** Reads the next part: its headers up to the JPEG start marker, then the JPEG itself. */
	private byte[] readFrame() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// prev starts at 0 so the first byte read cannot complete a marker. readUnsignedByte
		// throws EOFException when the stream ends.
		int prev = 0;
		int c = readUnsignedByte();
		while (!(prev == 0xFF && c == 0xD8)) {
			header.write(prev);
			prev = c;
			c = readUnsignedByte();
		}
		// ISO-8859-1 maps every byte to one character, so any header bytes decode.
		Matcher length = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0xFF);
		frame.write(0xD8);
		if (length.find()) {
			// Content-Length counts the whole JPEG, including the two marker bytes already taken.
			// For example, 5000 reads 4998 more bytes.
			byte[] rest = new byte[Integer.parseInt(length.group(1)) - 2];
			readFully(rest);
			frame.write(rest);
		} else {
			// Without a length, bytes are copied up to and including the end marker FF D9.
			do {
				prev = c;
				c = readUnsignedByte();
				frame.write(c);
			} while (!(prev == 0xFF && c == 0xD9));
		}
		return frame.toByteArray();
	}

	/**
	 * The next frame to show. With a folder given, every frame read goes to the recorder too, to
	 * be written in that folder.
	 */
	public Bitmap readMjpegFrame(String folder) throws IOException {
		while (true) {
			byte[] frame = readFrame();
			// A local copy, so a manager cleared between the test and the call cannot reach
			// addTask.
			MutiThreadManager manager = mutiThreadManager;
			if (folder != null && manager != null) {
				// Every frame read is recorded, including the ones skipped for display.
				manager.addTask(frame, folder);
			}
			// With skip 3, the 3rd, 6th, 9th… frames are decoded. The decoder returns null for
			// bytes that are not a valid image.
			if (++count % skip == 0) {
				return BitmapFactory.decodeByteArray(frame, 0, frame.length);
			}
		}
	}
}
