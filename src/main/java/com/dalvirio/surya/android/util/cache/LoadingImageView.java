package com.dalvirio.surya.android.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/**
 * An ImageView that shows a plain gray placeholder until its bitmap is set.
 */
public class LoadingImageView extends ImageView {

	public LoadingImageView(Context context) {
		super(context);
		setImageBitmap(null);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null) {
			setImageDrawable(new ColorDrawable(Color.DKGRAY));
		} else {
			super.setImageBitmap(bm);
		}
	}
}
