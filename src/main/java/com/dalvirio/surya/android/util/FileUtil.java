package com.dalvirio.surya.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Copies src to dstPath, making the folders it needs. */
	public static void copyFile(File src, String dstPath) throws IOException {
		copyStream(new FileInputStream(src), new File(dstPath));
	}

	/** Writes the whole stream into dst, making the folders it needs, and closes the stream. */
	public static void copyStream(InputStream in, File dst) throws IOException {
		OutputStream out;
		try {
			File dir = dst.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot make " + dir);
			}
			out = new FileOutputStream(dst);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		copyStream(in, out);
	}

	/** Writes the whole stream into out, then closes both. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void writeBitmapAsJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
	}

	public static void writeBitmapAsPng(Bitmap bitmap, String path) throws IOException {
		writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	private static void writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality)
			throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("cannot write " + path);
			}
		} finally {
			out.close();
		}
	}

	/** A folder of the app on external storage, which other apps can read; made if missing. */
	public static File getExternalDirectory(Context context, String name) {
		File dir = new File(context.getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir;
	}
}
