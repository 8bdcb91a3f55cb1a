/*
 * Stand-in for the Asta icon-ad cell: an empty view that joins its loader.
 */
package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IconCell extends View {
	private int mTitleColor;
	private int mTitleShadowColor;

	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addToIconLoader(IconLoader<?> loader) {
		loader.addCell(this);
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setTitleShadowColor(int color) {
		mTitleShadowColor = color;
	}
}
