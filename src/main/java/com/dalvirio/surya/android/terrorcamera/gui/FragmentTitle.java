/*
 * Runs the title screen: the animated app name, buttons for the camera, stamp creation, the prank
 * screen and the saved-image gallery, and a banner pager that moves forward every 4 seconds.
 * onAttach binds to the host and tells it. onActivityCreated wires the buttons and builds the
 * banner pager. onResume updates button visibility from the stored files, restarts the
 * auto-advance and tells the host. The auto-advance runnable posts itself again, so each start
 * removes any pending post first. onPause stops it, and a user drag stops it until the pager is
 * idle.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.android.volley.RequestQueue;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.adpager.AdPager;
import com.dalvirio.surya.android.terrorcamera.adpager.FragmentAdPager;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.ShareUtil;
import com.dalvirio.surya.android.util.graphics.AnimUtil;
import com.dalvirio.surya.android.util.mygallery.ActivityMyGallery;

import java.util.List;

public class FragmentTitle extends Fragment implements View.OnClickListener {

	/**
	 * The host activity implements this; onAttach throws ClassCastException when it does not.
	 */
	public interface FragmentCallbackProvider {
		FragmentCallback getFragmentTitleCallback();
	}

	/**
	 * The host supplies this callback. This fragment calls its onAttach when attached and its
	 * onResume at the end of its own onResume.
	 */
	public interface FragmentCallback {
		RequestQueue getRequestQueue();

		void onResume();

		void onAttach(FragmentTitle fragment);
	}

	public static final String FRAGMENT_TAG = FragmentTitle.class
			.getSimpleName();

	/** コールバック. */
	private FragmentCallback mCallback;

	/** 作るボタン. */
	private View mBtnCreate;

	/** スタンプを作るボタン. */
	private View mBtnCreateStamp;

	/** いたずらボタン. */
	private View mBtnPrank;

	/** マイギャラリーボタン. */
	private View mBtnMyGallery;

	/** ビューページャー. */
	private ViewPager mViewPager;

	/**
	 * A Handler made with no arguments uses the looper of the thread that builds the fragment, and
	 * the pager task runs on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Moves one page forward and wraps to the first page: with 3 banners, page 2 goes to page 0.
	 * It then posts itself again 4000 ms later, so the cycle runs until removed.
	 */
	private Runnable mPagerTask = new Runnable() {
		@Override
		public void run() {
			int position = mViewPager.getCurrentItem();
			position++;
			if (position >= mViewPager.getAdapter().getCount()) {
				position = 0;
			}
			mViewPager.setCurrentItem(position, true);
			mHandler.postDelayed(mPagerTask, 4000L);
		}
	};

	public static FragmentTitle newInstance() {
		return new FragmentTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCallbackProvider == false) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " must implements "
					+ FragmentCallbackProvider.class.getSimpleName());
		}
		FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
		mCallback = provider.getFragmentTitleCallback();
		mCallback.onAttach(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_title, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		initAdPager(getView());
	}

	private void startPagerTask() {
		// Removing the pending post first means repeated starts, from idle events and from resume,
		// never queue two copies that would advance twice as fast.
		stopPagerTask();
		mHandler.postDelayed(mPagerTask, 4000L);
	}

	private void stopPagerTask() {
		mHandler.removeCallbacks(mPagerTask);
	}

	@Override
	public void onPause() {
		// The task is stopped before the superclass pause, so no page change fires while the
		// fragment is paused.
		stopPagerTask();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stamp and saved-image lists are read again on every resume, so button visibility
		// follows files added or deleted since the last visit.
		refreshViews();
		startPagerTask();
		mCallback.onResume();
	}

	/**
	 * バナー初期化.
	 *
	 * @param root
	 */
	private void initAdPager(View root) {
		List<AdPager> adList = AdPager.getAdList(getActivity()
				.getApplicationContext());

		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
		mViewPager.setAdapter(new ViewPagerAdapter(getActivity(),
				getChildFragmentManager(), adList));

		// The pager's content width is twice its 120 dp height, and the rest of the screen width
		// becomes equal padding on each side. For example, at 3 px per dp, (1080 - 720) / 2 gives
		// 180 px.
		int pagerH = DisplayUtils.convertDipToPixel(getActivity(), 120);
		int cellWidth = pagerH * 2;
		int padding = (DisplayUtils.getWidth(getActivity()) - cellWidth) / 2;
		mViewPager.setPadding(padding, 0, padding, 0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any drag or settling stops the auto-advance. Returning to idle restarts it with
				// a full 4 second wait.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					startPagerTask();
				} else {
					stopPagerTask();
				}
			}
		});
		mViewPager.setCurrentItem(0);
	}

	private void initViews(View root) {
		mBtnCreateStamp = root.findViewById(R.id.button_createStamp);
		mBtnCreate = root.findViewById(R.id.button_create);
		mBtnPrank = root.findViewById(R.id.button_prank);
		mBtnMyGallery = root.findViewById(R.id.button_mygallery);

		mBtnCreate.setOnClickListener(this);
		mBtnCreateStamp.setOnClickListener(this);
		mBtnPrank.setOnClickListener(this);
		mBtnMyGallery.setOnClickListener(this);

		// タイトルの点滅
		AnimationSet animSet = new AnimationSet(false);
		Animation alpha = AnimUtil.createAlphaAnimation(4000L, 0.6f, 0.2f);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);
		animSet.addAnimation(alpha);

		Animation scale = AnimUtil.createScaleAnimation(4400, 1.5f, 1.8f);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setRepeatMode(Animation.REVERSE);
		animSet.addAnimation(scale);
		animSet.start();
		root.findViewById(R.id.textView_appName).setAnimation(animSet);

		AppUtil.setFont(getActivity().getApplicationContext(), root, "hakidame.TTF",
				R.id.textView_appName, R.id.button_create,
				R.id.button_createStamp, R.id.button_prank,
				R.id.button_mygallery);
	}

	/**
	 * 画面更新.
	 */
	private void refreshViews() {
		// The camera and prank buttons appear only when at least one stamp overlay exists. The
		// gallery button appears only when at least one saved image exists.
		int stampCount = AppUtil.getOverlayList(getActivity()).size();
		if (stampCount == 0) {
			mBtnCreate.setVisibility(View.GONE);
			mBtnPrank.setVisibility(View.GONE);
		} else {
			mBtnCreate.setVisibility(View.VISIBLE);
			mBtnPrank.setVisibility(View.VISIBLE);
		}

		int imageCount = AppUtil.getSavedImageFileList(getActivity()).size();
		if (imageCount == 0) {
			mBtnMyGallery.setVisibility(View.GONE);
		} else {
			mBtnMyGallery.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference to the views found in initViews.
		if (v == mBtnCreate) {
			Intent intent = new Intent(getActivity(),
					ActivityCamera.class);
			startActivity(intent);

		} else if (v == mBtnCreateStamp) {
			// The stamp dialog is added without a container and without a back stack entry.
			DialogCreateStamp dialog = DialogCreateStamp.newInstance();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(dialog, DialogCreateStamp.FRAGMENT_TAG);
			ft.commit();

		}  else if (v == mBtnPrank) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(R.id.fragmentContainer, FragmentPrank.newInstance(),
					FragmentPrank.FRAGMENT_TAG);
			// The prank screen replaces this one in the back stack, so back returns here, and
			// onResume then refreshes the buttons.
			ft.addToBackStack(null);
			ft.commit();

		} else if (v == mBtnMyGallery) {
			// ActivityMyGallery呼び出し
			Intent intent = new Intent(getActivity(),
					ActivityMyGallery.class);
			startActivity(intent);

		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {
		private List<AdPager> mList;

		public ViewPagerAdapter(Context context, FragmentManager fm, List<AdPager> list) {
			super(fm);
			mList = list;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment manager has no fragment yet
			// for the position.
			return FragmentAdPager.newInstance(mList.get(position));
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.title, menu);
		// The Twitter item is shown only when that package is installed on the device.
		if (ShareUtil.hasApp(getActivity(), "com.twitter.android")) {
			menu.findItem(R.id.action_twitter).setVisible(true);
		} else {
			menu.findItem(R.id.action_twitter).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_twitter:
			// Searches Twitter for the hashtag stored in the string resources.
			ShareUtil.searchOnTwitter(getActivity(), getString(R.string.action_twitter_hashtag));
			break;
		case R.id.action_appinfo:
			startActivity(new Intent(getActivity(), ActivityAppInfo.class));
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
