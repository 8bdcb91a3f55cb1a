/*
 * Shows saved images as a grid of square thumbnails. It reads the saved-image list and binds it to
 * a GridView whose column count, 2 in portrait and 3 in landscape, matches the divisor the adapter
 * uses for its cell size. Tapping a cell opens the detail pager at that position as a back-stack
 * entry. Thumbnails are read from a BitmapCache under the key "tn_" plus the file name. On a miss,
 * a new thread decodes the image and posts it to the UI thread, where a tag check drops results
 * for cells that have been reused.
 */
package com.dalvirio.surya.android.util.mygallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.SystemUtil;
import com.dalvirio.surya.android.util.cache.BitmapCache;
import com.dalvirio.surya.android.util.cache.LoadingImageView;
import com.dalvirio.surya.android.util.graphics.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMyGalleryList extends Fragment {

	public static final String FRAGMENT_TAG = FragmentMyGalleryList.class
			.getSimpleName();

	private FragmentCallback mCallback;

	/**
	 * Obtained from BitmapCache.getInstance(), and both read and filled by the adapter's getView.
	 */
	private BitmapCache mMemoryCache = BitmapCache.getInstance();

	public static FragmentMyGalleryList newInstance() {
		return new FragmentMyGalleryList();
	}

	public static interface FragmentCallback {
		public void onAttach(FragmentMyGalleryList fragment);
	}

	public static interface FragmentCallbackProvider {
		public FragmentCallback getFragmentMyGalleryListCallback();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Same host check as the detail fragment: a host that does not implement this provider
		// fails at attach.
		if (!(activity instanceof FragmentCallbackProvider)) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implements "
					+ FragmentCallbackProvider.class.getSimpleName());
		}

		FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
		mCallback = provider.getFragmentMyGalleryListCallback();
		mCallback.onAttach(this); // callback
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_gallery_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
	}

	private void initViews(View root) {
		final List<File> fileList = AppUtil.getSavedImageFileList(getActivity());

		GridView gridView = (GridView) root.findViewById(R.id.gridView);
		// Layout id 0 is passed, but getView builds every cell itself, so no resource is inflated.
		gridView.setAdapter(new ImageAdapter(getActivity(), 0, fileList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Requests a collection before opening the detail pager, which decodes full
				// images.
				System.gc();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.replace(R.id.fragmentContainer,
						FragmentMyGalleryDetail.newInstance(position),
						FragmentMyGalleryDetail.FRAGMENT_TAG);
				// Unlike showGrid in the detail fragment, this keeps a back-stack entry, so Back
				// from the detail page returns to this grid.
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		// The column count must match the divisor used for VIEW_SIZE, or the cells will not fill
		// the row.
		if (SystemUtil.isPortrait(getActivity())) {
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(3);
		}
	}

	public class ImageAdapter extends ArrayAdapter<File> {
		private List<File> mFileList = new ArrayList<File>();
		private Context mContext;

		/**
		 * Cell edge in pixels: screen width divided by 2 in portrait or by 3 in landscape. For
		 * example, a width of 1080 gives 540 in portrait and 360 in landscape.
		 */
		private final int VIEW_SIZE;

		public ImageAdapter(Context context, int layoutRid,
				List<File> items) {
			super(context, layoutRid, items);
			mContext = context;

			VIEW_SIZE = SystemUtil.isPortrait(mContext) ? DisplayUtils
					.getWidth(mContext) / 2 : DisplayUtils.getWidth(mContext) / 3;

			this.mFileList = items;
		}

		@Override
		public final int getCount() {
			return mFileList.size();
		}

		@Override
		public final File getItem(int position) {
			return mFileList.get(position);
		}

		@Override
		public View getView(final int position, View reusedView,
				ViewGroup parent) {

			LoadingImageView v;

			// A recycled cell keeps its square layout params. Only new cells get the scale type
			// and size.
			if (reusedView != null && reusedView instanceof LoadingImageView) {
				v = (LoadingImageView) reusedView;
			} else {
				v = new LoadingImageView(mContext);
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.setLayoutParams(new AbsListView.LayoutParams(VIEW_SIZE,
						VIEW_SIZE));
				v.requestLayout();
				v.invalidate();
			}

			final File file = getItem(position);

			// サムネイル用のキャッシュキー
			final String key = "tn_" + file.getName();

			final Bitmap bm = mMemoryCache.getBitmap(key);

			final LoadingImageView view = v;
			// The cell remembers the thumbnail it is bound to, so a late decode for a position
			// the cell no longer shows is dropped.
			view.setTag(key);

			if (bm != null) {
				Logger.d("use memory cache :" + key);
				v.setImageBitmap(bm);
			} else {
				Logger.d("no memory cache :" + key);
				// Each cache miss starts its own thread, which decodes the file through
				// BitmapUtil.decodeSampleSizedFile with 200 by 200 passed as the target size.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bm = BitmapUtil.decodeSampleSizedFile(
								file.getAbsolutePath(), 200, 200);
						// A failed decode is not cached, so the next bind of that file tries
						// again.
						if (bm != null) {
							mMemoryCache.putBitmap(key, bm);
						}
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On a match a null bitmap is also applied, which clears the
								// cell's image.
								if (key.equals(view.getTag())) {
									view.setImageBitmap(bm);
								}
							}
						});
					}

				}).start();
			}

			return v;
		}
	}

}
