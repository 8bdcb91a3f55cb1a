package com.dalvirio.surya.android.terrorcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's own helpers: fonts, the stamp and saved-photo lists, and the cut screen's filters.
 */
public class AppUtil {
	/** Filter names in CameraPreview's order: 0 gray, 1 color, 2 reverse. */
	public static final String[] FILTER_NAMES = { "Gray", "Color", "Reverse" };

	/** Newest first; files of the same time by name, which holds the time too. */
	private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
		@Override
		public int compare(File a, File b) {
			if (a.lastModified() != b.lastModified()) {
				return a.lastModified() > b.lastModified() ? -1 : 1;
			}
			return b.getName().compareTo(a.getName());
		}
	};

	/**
	 * Sets the typeface of an asset font on the TextViews with the given ids under root.
	 */
	public static void setFont(Context context, View root, String fontName, int... ids) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
		for (int id : ids) {
			((TextView) root.findViewById(id)).setTypeface(typeface);
		}
	}

	/** The stamps in files/overlays, newest first. */
	public static List<File> getOverlayList(Context context) {
		return listFiles(new File(context.getFilesDir(), "overlays"), ".png");
	}

	/** The photos saved in <external storage>/TerrorCamera, newest first. */
	public static List<File> getSavedImageFileList(Context context) {
		return listFiles(new File(Environment.getExternalStorageDirectory(), "TerrorCamera"), ".jpg");
	}

	private static List<File> listFiles(File dir, String extension) {
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
					list.add(file);
				}
			}
		}
		Collections.sort(list, NEWEST_FIRST);
		return list;
	}

	/**
	 * Decodes the file as a mutable bitmap with the filter applied, or null if it does not decode.
	 * @param type 0: gray, 1: as it is
	 */
	public static Bitmap getFilteredBitmap(int type, File file) {
		Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (source == null) {
			return null;
		}
		if (type != 0) {
			Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			source.recycle();
			return bitmap;
		}
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(gray).drawBitmap(source, 0, 0, paint);
		source.recycle();
		return gray;
	}
}
