/*
 * Shows every stamp overlay file as a square thumbnail in a grid, and a tap opens the detail pager
 * at the tapped position. On attach the fragment registers with its host through the provider
 * interface. onActivityCreated builds the grid from AppUtil.getOverlayList. Thumbnails are decoded
 * from the files and kept in BitmapCache under a key made from the file name, so a file is decoded
 * only on a cache miss. The grid position goes straight to the detail fragment, which reads the
 * overlay list again, so both screens depend on the same file order.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.util.List;

/**
 * スタンプギャラリーの一覧.
 */
public class FragmentStampGalleryList extends Fragment {

	/**
	 * The host activity implements this; onAttach throws ClassCastException when it does not.
	 */
	public interface FragmentStampGalleryListCallbackProvider {
		FragmentCallback getFragmentStampGalleryListCallback();
	}

	/**
	 * The provider returns this callback, and its onAttach receives this fragment on every attach.
	 */
	public interface FragmentCallback {
		void onAttach(FragmentStampGalleryList fragment);
	}

	public static final String FRAGMENT_TAG = FragmentStampGalleryList.class
			.getSimpleName();

	/** コールバック. */
	private FragmentCallback mCallback = null;

	/** キャッシュ */
	private BitmapCache mMemoryCache = BitmapCache.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the options menu callbacks are not called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentStampGalleryListCallbackProvider == false) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implements "
					+ FragmentStampGalleryListCallbackProvider.class
							.getSimpleName());
		}
		FragmentStampGalleryListCallbackProvider provider = (FragmentStampGalleryListCallbackProvider) activity;
		mCallback = provider.getFragmentStampGalleryListCallback();
		mCallback.onAttach(this);
	}

	public static FragmentStampGalleryList newInstance() {
		return new FragmentStampGalleryList();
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
		List<File> stampList = AppUtil.getOverlayList(getActivity());

		GridView gridView = (GridView) root.findViewById(R.id.gridView);
		gridView.setAdapter(new ItemListAdapter(getActivity(), stampList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The detail is added to the back stack, so back from it returns to this grid. The
				// detail's showGrid clears that entry instead of popping back.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.replace(R.id.fragmentContainer,
						FragmentStampGalleryDetail.newInstance(position),
						FragmentStampGalleryDetail.FRAGMENT_TAG);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		// The grid uses two columns in portrait and three in landscape, the same split the adapter
		// uses for its cell size.
		if (SystemUtil.isPortrait(getActivity())) {
			gridView.setNumColumns(2);
		} else {
			gridView.setNumColumns(3);
		}
	}

	/**
	 * Cells are square, with a side equal to the screen width divided by the column count. For
	 * example, a 1080 px wide portrait screen gives 540 px cells.
	 */
	public class ItemListAdapter extends ArrayAdapter<File> {
		private List<File> mList;

		private final int VIEW_SIZE;

		public ItemListAdapter(Context context, List<File> items) {
			super(context, 0, items);
			mList = items;
			VIEW_SIZE = SystemUtil.isPortrait(getContext()) ? DisplayUtils
					.getWidth(getContext()) / 2 : DisplayUtils
					.getWidth(getContext()) / 3;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View recycledView, ViewGroup parent) {
			// Recycled views are always ImageViews made in this method, so the cast holds. New
			// views get the square size once, and recycled ones keep it.
			ImageView imageView = (ImageView) recycledView;
			if (imageView == null) {
				imageView = new ImageView(getActivity());
				imageView.setLayoutParams(new AbsListView.LayoutParams(VIEW_SIZE,
						VIEW_SIZE));
			}
			// 画像の設定
			File file = getItem(position);
			// The key depends only on the file name, not on the folder.
			String key = "file_" + file.getName();
			Bitmap bitmap = mMemoryCache.getBitmap(key);
			if (bitmap != null) {
				Logger.d("use memory cache");
				imageView.setImageBitmap(bitmap);
			} else {
				Logger.d("no memory cache");
				// On a cache miss the file is decoded at full size and then stored, so the next
				// bind of the same file skips decoding.
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				mMemoryCache.putBitmap(key, bitmap);
				imageView.setImageBitmap(bitmap);
			}
			return imageView;
		}
	}
}
