/*
 * Shows saved images full screen in a swipeable ViewPager. Each page is a zoomable PhotoView, with
 * previous and next arrows laid over it. The starting page comes from saved state or the
 * fragment's arguments, and a page-change listener keeps mPosition current so a recreated fragment
 * reopens on the same image. Menu actions switch to the grid, or share or delete the image. Share
 * and delete read the file list again and pick the file at the pager's current index. A confirmed
 * delete clears the back stack and shows the grid.
 */
package com.dalvirio.surya.android.util.mygallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.util.AlertDialogUtil;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.ViewUtil;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FragmentMyGalleryDetail extends Fragment {

	public static final String FRAGMENT_TAG = FragmentMyGalleryDetail.class
			.getSimpleName();

	/**
	 * Set in onAttach from the host activity, and invoked once per attach.
	 */
	private FragmentCallback mCallback;
	private ViewPager mViewPager;
	/**
	 * Index of the shown page. It starts from the arguments or saved state and is updated on every
	 * page selection.
	 */
	private int mPosition;

	/**
	 * The position is stored under the same "position" key that onSaveInstanceState writes, so
	 * both sources are read the same way.
	 */
	public static FragmentMyGalleryDetail newInstance(int position) {
		FragmentMyGalleryDetail fr = new FragmentMyGalleryDetail();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fr.setArguments(args);
		return fr;
	}

	public static interface FragmentCallback {
		public void onAttach(FragmentMyGalleryDetail fragment);
	}

	public static interface FragmentCallbackProvider {
		public FragmentCallback getFragmentMyGalleryDetailCallback();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host without the provider interface fails here at attach, rather than later on a null
		// callback.
		if (!(activity instanceof FragmentCallbackProvider)) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implements "
					+ FragmentCallbackProvider.class.getSimpleName());
		}

		FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
		mCallback = provider.getFragmentMyGalleryDetailCallback();
		mCallback.onAttach(this); // callback
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would never
		// be called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater
				.inflate(R.layout.fragment_gallery_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Saved state takes priority over the arguments, so after a rotation the page the user
		// swiped to is kept, not the one the fragment was first opened on.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position");
		} else {
			mPosition = getArguments().getInt("position");
		}

		initViews(getView());
	}

	private void initViews(View root) {

		// The list is read once, and the adapter keeps this same list for its page count and
		// files.
		final List<File> fileList = AppUtil.getSavedImageFileList(getActivity());

		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MyPagerAdapter(fileList));

		// This runs before the listener is attached, so the jump is not reported. mPosition
		// already holds this value.
		mViewPager.setCurrentItem(mPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.mygallery_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled. Ids not matched here go to the superclass.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_grid:
			showGrid();
			break;
		case R.id.action_share:
			shareImage();
			break;
		case R.id.action_delete:
			deleteImage();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void deleteImage() {
		// The index is matched against a fresh read of the file list, not the adapter's list.
		int index = mViewPager.getCurrentItem();
		List<File> fileList = AppUtil.getSavedImageFileList(getActivity());
		try {
			// An index past the end of the list, such as index 0 on an empty list, is caught and
			// logged, and no dialog is shown.
			final File file = fileList.get(index);
			if (file.exists()) {
				AlertDialogUtil dialog = AlertDialogUtil
						.createDialogWithTwoButtons(R.string.msg_sure_delete,
								R.string.action_delete, android.R.string.cancel,
								true);
				dialog.setDialogCallback(new AlertDialogUtil.AlertDialogUtilCallback() {
					@Override
					public void OnClickPositiveButton() {
						// Deletes the file on disk, then passes its absolute path to
						// ViewUtil.deleteGalleryFile. It then switches to the grid instead of
						// staying on a pager whose adapter still holds the old list.
						file.delete();
						ViewUtil.deleteGalleryFile(getActivity()
								.getContentResolver(), file.getAbsolutePath());
						ViewUtil.showToast(getActivity(),
								R.string.msg_delete_complete);
						showGrid();
					}

					@Override
					public void OnClickNegativeButton() {
					}
				});
				// The child fragment manager ties the dialog to this fragment rather than to the
				// activity.
				dialog.show(getChildFragmentManager());
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	private void shareImage() {
		int index = mViewPager.getCurrentItem();
		List<File> fileList = AppUtil.getSavedImageFileList(getActivity());
		try {
			File file = fileList.get(index);
			// The type is always image/jpeg, and the stream is a file Uri built from the file at
			// the current index.
			ShareCompat.IntentBuilder.from(getActivity())
					.setChooserTitle(R.string.msg_choose_client)
					.setText(getString(R.string.msg_share))
					.setSubject(getString(R.string.app_name))
					.setType("image/jpeg")
					.setStream(Uri.fromFile(file)).startChooser();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	private void showGrid() {
		// Popping the whole back stack makes the grid the root entry, so Back from the grid
		// finishes the activity.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.fragmentContainer, FragmentMyGalleryList.newInstance(),
				FragmentMyGalleryList.FRAGMENT_TAG);
		ft.commit();
	}

	/**
	 * Each page is a FrameLayout holding the arrows and the photo. The FrameLayout is returned as
	 * the page key, which is why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<File> mFileList;

		public MyPagerAdapter(List<File> fileList) {
			this.mFileList = fileList;
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			PhotoView photoView = new PhotoView(container.getContext());
			// The minimum scale and the initial animated scale are both 0.9, so the image starts
			// at the smallest zoom allowed.
			photoView.setMinimumScale(0.9f);
			photoView.setScale(0.9f, true);

			File file = mFileList.get(position);
			// If decoding runs out of memory, the page is still built and shown, just without an
			// image, after a garbage collection is requested.
			try {
				photoView.setImageURI(Uri.fromFile(file));
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			FrameLayout root = new FrameLayout(getActivity());
			// The root is added to the container before its children are created.
			container.addView(root, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// 16dp in pixels; each arrow is that wide and twice as tall, e.g. 32 x 64 px at density 2.0.
			int arrowWidth = DisplayUtils
					.convertDipToPixel(getActivity(), 16.0f);

			// The left arrow appears on every page except the first, and the right arrow on every
			// page except the last. With a single image neither arrow appears.
			if (position > 0) /* 左矢印 */{
				FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(
						arrowWidth, arrowWidth * 2, Gravity.CENTER_VERTICAL | Gravity.LEFT);
				ImageView arrowLeft = new ImageView(getActivity());
				arrowLeft
						.setImageResource(R.drawable.ic_1_navigation_previous_item);
				arrowLeft.setScaleType(ImageView.ScaleType.FIT_XY);
				root.addView(arrowLeft, paramsLeft);
			}

			if (position < mFileList.size() - 1) /* 右矢印 */{
				FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(
						arrowWidth, arrowWidth * 2, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				ImageView arrowRight = new ImageView(getActivity());
				arrowRight
						.setImageResource(R.drawable.ic_1_navigation_next_item);
				arrowRight.setScaleType(ImageView.ScaleType.FIT_XY);
				root.addView(arrowRight, paramsRight);
			}

			// The photo is added last, so it is drawn above the arrows and gets touches first. The
			// arrows show only where the image leaves the frame empty.
			root.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			return root;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the FrameLayout root that instantiateItem added to the container.
			container.removeView((View) object);
			System.gc();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
