package com.dalvirio.surya.android.terrorcamera;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's ImageDecoder shadow lacks SDK 35's nCreate(FileDescriptor, long, ...), which
 * ImageView.setImageURI reaches for a file: URI; this reads the file through the shadow's stream decoder.
 * Registered for every test in robolectric.properties.
 */
@Implements(ImageDecoder.class)
public class ShadowImageDecoderFd extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source src) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
	}
}
