/*
 * Static helpers for the app: network and external-storage checks, folder creation under
 * Constants.CACHE_PATH, copying bytes between paths, recursive deletion, checking folder names and
 * reading the package's version name. The methods share no state, and each works only from its
 * arguments, CACHE_PATH and platform services.
 */
package com.melnotra.videoscope.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A device with no active network gets null here, which counts as disconnected instead of
		// throwing.
		return info != null && info.isConnected();
	}

	public static boolean checkSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Makes the folder CACHE_PATH + name; true when it exists afterwards. */
	public static boolean createFolder(String name) {
		File folder = new File(Constants.CACHE_PATH + name);
		// isDirectory is checked first because mkdirs returns false when the folder already
		// exists, and an existing folder should count as success.
		return folder.isDirectory() || folder.mkdirs();
	}

	public static void copyFile(String oldPath, String newPath) throws IOException {
		InputStream in = new FileInputStream(oldPath);
		OutputStream out = new FileOutputStream(newPath);
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 only at end of stream. Writing count bytes, not the whole buffer, keeps
		// the last partial chunk clean: a 10000-byte file goes out as 8192 bytes, then 1808.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.close();
		in.close();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file, so files skip the loop. Children are deleted
		// first because delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** Whether the name can be used as a folder name: no path separators or reserved characters. */
	public static boolean isFileNameValid(String name) {
		// The character class rejects backslash, slash, colon, asterisk, question mark, quote,
		// angle brackets, pipe and control characters, and the + rejects an empty name. "." and
		// ".." pass that class, so they are excluded separately.
		return name.length() <= 255 && !name.equals(".") && !name.equals("..")
				&& name.matches("[^\\\\/:*?\"<>|\\x00-\\x1f]+");
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
