/*
 * Stand-in for OpenCV's Android glue, which Debian's desktop build of OpenCV lacks: copies the
 * pixels of an RGBA (4-channel) or gray (1-channel) 8-bit Mat into a Bitmap of the same size.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {

	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		int width = mat.cols();
		int height = mat.rows();
		int channels = mat.channels();
		if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
			throw new IllegalArgumentException("Mat " + width + "x" + height + " does not fit Bitmap "
					+ bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		if (channels != 1 && channels != 4) {
			throw new IllegalArgumentException("Mat has " + channels + " channels; 1 or 4 are supported");
		}
		Mat source = mat.isContinuous() ? mat : mat.clone();
		byte[] data = new byte[width * height * channels];
		source.get(0, 0, data);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int p = i * channels;
			if (channels == 1) {
				int v = data[p] & 0xff;
				pixels[i] = Color.rgb(v, v, v);
			} else {
				pixels[i] = Color.argb(data[p + 3] & 0xff, data[p] & 0xff, data[p + 1] & 0xff, data[p + 2] & 0xff);
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
