package com.dalvirio.surya.android.terrorcamera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmap gives a bitmap made through a matrix the right size but no pixels;
 * this moves each pixel as the matrix says, so a turned shot can be checked. Registered for every
 * test in robolectric.properties.
 */
@Implements(Bitmap.class)
public class ShadowBitmapTurned extends ShadowLegacyBitmap {

	@Implementation
	protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height,
			Matrix matrix, boolean filter) {
		Bitmap bitmap = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
		if (matrix == null || matrix.isIdentity()) {
			return bitmap;
		}
		// Made the way the platform does: the matrix, then a shift of its bounds to the origin.
		RectF bounds = new RectF();
		matrix.mapRect(bounds, new RectF(0, 0, width, height));
		Matrix inverse = new Matrix(matrix);
		inverse.postTranslate(-bounds.left, -bounds.top);
		inverse.invert(inverse);
		int[] from = new int[width * height];
		source.getPixels(from, 0, width, x, y, width, height);
		int[] to = new int[bitmap.getWidth() * bitmap.getHeight()];
		float[] point = new float[2];
		for (int i = 0; i < to.length; i++) {
			point[0] = i % bitmap.getWidth() + 0.5f;
			point[1] = i / bitmap.getWidth() + 0.5f;
			inverse.mapPoints(point);
			int sx = (int) Math.floor(point[0]);
			int sy = (int) Math.floor(point[1]);
			if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
				to[i] = from[sy * width + sx];
			}
		}
		bitmap.setPixels(to, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}
}
