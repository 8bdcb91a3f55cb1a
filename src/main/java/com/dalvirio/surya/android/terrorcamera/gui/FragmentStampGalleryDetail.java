/*
 * Shows the stamp overlay files one per page in a zoomable, swipeable pager, starting at the index
 * given to newInstance. From there the user can open the camera with the shown stamp or delete it.
 * On attach the fragment binds to its host through the provider interface. onActivityCreated takes
 * the page index from saved state or arguments, and the page listener keeps it current for
 * onSaveInstanceState. The delete and grid actions both clear the back stack and put the stamp
 * list back in the container. The overlay list is read again in initViews and in deleteImage, so
 * the page index only matches a file if both reads keep the same order.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

/**
 * スタンプギャラリーの詳細.
 */
public class FragmentStampGalleryDetail extends Fragment
		implements View.OnClickListener {
	/**
	 * The host activity implements this; onAttach throws ClassCastException when it does not.
	 */
	public interface FragmentStampGalleryDetailCallbackProvider {
		FragmentCallback getFragmentStampGalleryDetailCallback();
	}

	/**
	 * The provider returns this callback, and its onAttach receives this fragment every time the
	 * fragment attaches.
	 */
	public interface FragmentCallback {
		void onAttach(FragmentStampGalleryDetail fragment);
	}

	/**
	 * The stamp list fragment passes this tag, the simple class name, when it replaces the
	 * container with this fragment.
	 */
	public static final String FRAGMENT_TAG = FragmentStampGalleryDetail.class
			.getSimpleName();

	/** ポジション. */
	private int mPosition;

	/** コールバック. */
	private FragmentCallback mCallback = null;

	/** ビューページャー. */
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected below are never called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The type is checked before the cast, so a host without the provider fails with a message
		// naming the interface.
		if (activity instanceof FragmentStampGalleryDetailCallbackProvider == false) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implements "
					+ FragmentStampGalleryDetailCallbackProvider.class
							.getSimpleName());
		}
		FragmentStampGalleryDetailCallbackProvider provider = (FragmentStampGalleryDetailCallbackProvider) activity;
		mCallback = provider.getFragmentStampGalleryDetailCallback();
		mCallback.onAttach(this);
	}

	/**
	 * The starting page goes under "position", the same key that onSaveInstanceState writes, so
	 * onActivityCreated reads one of the two.
	 */
	public static FragmentStampGalleryDetail newInstance(int index) {
		Bundle args = new Bundle();
		args.putInt("position", index);
		FragmentStampGalleryDetail fr = new FragmentStampGalleryDetail();
		fr.setArguments(args);
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_gallery_detail,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state wins over the arguments: if a detail opened at page 0 was rotated while on
		// page 3, the bundle holds 3 and the pager reopens at 3.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("position");
		} else {
			mPosition = getArguments().getInt("position");
		}
		initViews(getView());
	}

	/**
	 * mPosition must be set before this runs, because the pager is moved to it right after the
	 * adapter is attached.
	 */
	private void initViews(View root) {
		List<File> fileList = AppUtil.getOverlayList(getActivity());

		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new MyPagerAdapter(fileList));
		mViewPager.setCurrentItem(mPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// mPosition tracks the visible page, so a saved state restores where the user was,
				// not where the detail opened.
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		View btnCreate = root.findViewById(R.id.button_create);
		btnCreate.setVisibility(View.VISIBLE);
		btnCreate.setOnClickListener(this);

		AppUtil.setFont(getActivity(), root, "hakidame.TTF",
				R.id.button_create);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_create) {
			// The hosting activity is finished before the camera starts, so back from the camera
			// does not return to it. The extra carries the pager's current index.
			getActivity().finish();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					ActivityCamera.class);
			intent.putExtra("stamp_index", mViewPager.getCurrentItem());
			startActivity(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.mygallery_detail, menu);
		// The shared menu resource has a share item, which is hidden here; only grid and delete
		// are handled below.
		menu.findItem(R.id.action_share).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two handled items and passes any other item to the superclass.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_grid:
			showGrid();
			break;
		case R.id.action_delete:
			deleteImage();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Finds the file for the current page in a freshly read overlay list and asks for confirmation
	 * before deleting it. If the file no longer exists on disk, nothing is shown.
	 */
	private void deleteImage() {
		int index = mViewPager.getCurrentItem();
		List<File> fileList = AppUtil.getOverlayList(getActivity());
		try {
			// If the fresh list is shorter than the page index, for example page 4 when only 4
			// files remain, this throws; the catch below only logs it.
			final File file = fileList.get(index);
			if (file.exists()) {
				AlertDialogUtil dialog = AlertDialogUtil
						.createDialogWithTwoButtons(R.string.msg_sure_delete,
								R.string.action_delete, android.R.string.cancel,
								true);
				dialog.setDialogCallback(new AlertDialogUtil.AlertDialogUtilCallback() {
					@Override
					public void OnClickPositiveButton() {
						// Deletes the file on disk and then its media store entry by path. It then
						// rebuilds the grid, which reads the now shorter overlay list.
						file.delete();
						ViewUtil.deleteGalleryFile(getActivity()
								.getContentResolver(), file.getAbsolutePath());
						ViewUtil.showToast(getActivity(),
								R.string.msg_delete_complete);
						showGrid();
					}

					@Override
					public void OnClickNegativeButton() {
						// do nothing
					}
				});
				// The child fragment manager makes this fragment the owner of the dialog.
				dialog.show(getChildFragmentManager());
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Pops every back stack entry, including the one that opened this detail. The new list is then
	 * committed without a back stack entry, so back does not reopen a deleted or viewed stamp.
	 */
	private void showGrid() {
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.fragmentContainer,
				FragmentStampGalleryList.newInstance(),
				FragmentStampGalleryList.FRAGMENT_TAG);
		ft.commit();
	}

	/**
	 * There is one page per file in the list given at construction. The list is never read again,
	 * so a deletion only shows up after showGrid rebuilds the screen.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<File> mFileList;

		public MyPagerAdapter(List<File> fileList) {
			mFileList = fileList;
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the root FrameLayout that instantiateItem returns, so comparing by
			// identity is enough.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Sets both the lowest allowed zoom and the starting zoom to 0.9, so the image first
			// shows slightly smaller than its fitted size.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setMinimumScale(0.9f);
			photoView.setScale(0.9f, true);
			File file = mFileList.get(position);
			try {
				photoView.setImageURI(Uri.fromFile(file));
			} catch (OutOfMemoryError e) {
				Logger.e(e.getMessage());
				e.printStackTrace();
			}
			FrameLayout root = new FrameLayout(getActivity());
			// PagerAdapter requires instantiateItem to add the page to the container itself.
			container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// Each arrow is 16 dp wide and 32 dp tall, centred vertically at its edge.
			int arrowWidth = DisplayUtils.convertDipToPixel(getActivity(), 16);
			// The left arrow appears only when a previous page exists. With a single file,
			// position 0 is also size minus one, so neither arrow appears.
			if (position > 0) {
				FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(
						arrowWidth, arrowWidth * 2, Gravity.LEFT | Gravity.CENTER);
				ImageView arrowLeft = new ImageView(getActivity());
				arrowLeft.setImageResource(R.drawable.ic_1_navigation_previous_item);
				arrowLeft.setScaleType(ImageView.ScaleType.FIT_XY);
				root.addView(arrowLeft, paramsLeft);
			}
			if (position < mFileList.size() - 1) {
				FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(
						arrowWidth, arrowWidth * 2, Gravity.RIGHT | Gravity.CENTER);
				ImageView arrowRight = new ImageView(getActivity());
				arrowRight.setImageResource(R.drawable.ic_1_navigation_next_item);
				arrowRight.setScaleType(ImageView.ScaleType.FIT_XY);
				root.addView(arrowRight, paramsRight);
			}
			// The photo is added last, so the FrameLayout draws it above the arrows.
			root.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return root;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the root view that instantiateItem returned as this page's key.
			container.removeView((View) object);
			System.gc();
		}
	}

}
