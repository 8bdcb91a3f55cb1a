/*
 * Lets the user choose an overlay image and a delay, stores both in Pref, then closes the activity
 * and starts LayerService. initViews builds a thumbnail button for each file from
 * AppUtil.getOverlayList, tagged "overlay_" plus its index. It also preselects the first file in
 * both the preview and Pref, so a start without any choice still has a file path. onClick maps a
 * thumbnail tap back to its list index, and startPrank saves the time, shows it in a toast and
 * hands off to the service. The host activity must provide the callback.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dalvirio.surya.android.terrorcamera.LayerService;
import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.util.AlertDialogUtil;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.ViewUtil;
import com.dalvirio.surya.android.util.graphics.BitmapUtil;

import java.io.File;
import java.util.List;

public class FragmentPrank extends Fragment implements View.OnClickListener {
	public static final String FRAGMENT_TAG = FragmentPrank.class.getSimpleName();

	private RadioGroup mRadioGroup;

	/**
	 * Order matches the index in each thumbnail's tag.
	 */
	private List<File> mOverlayList;

	private ImageView mImageView;

	private FragmentCallback mCallback;

	public interface FragmentCallback {
		void onAttach(FragmentPrank fragment);

		void onResume();
	}

	public interface FragmentCallbackProvider {
		FragmentCallback getFragmentPrankCallback();
	}

	public static FragmentPrank newInstance() {
		return new FragmentPrank();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCallbackProvider) {
			FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
			mCallback = provider.getFragmentPrankCallback();
			mCallback.onAttach(this);
		} else {
			throw new ClassCastException(activity.getLocalClassName() + " must implements " + FragmentCallbackProvider.class.getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mCallback.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_prank, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
	}

	private void initViews(View root) {
		root.findViewById(R.id.button_start).setOnClickListener(this);

		int size = DisplayUtils.convertDipToPixel(getActivity(), 60);
		mOverlayList = AppUtil.getOverlayList(getActivity());
		ViewGroup overlayBtnContainer = (ViewGroup) root.findViewById(R.id.overlayButtonContainer);
		overlayBtnContainer.removeAllViews();
		for (int i = 0; i < mOverlayList.size(); i++) {
			// Thumbnails are decoded with a 60x60 bound to fill 60dp square buttons.
			Bitmap bitmap = BitmapUtil.decodeSampleSizedFile(mOverlayList.get(i).getAbsolutePath(), 60, 60);
			BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
			ImageButton btn = new ImageButton(getActivity());
			btn.setTag("overlay_" + i);
			btn.setImageDrawable(d);
			btn.setOnClickListener(this);
			overlayBtnContainer.addView(btn, size, size);
		}

		mImageView = (ImageView) root.findViewById(R.id.imageView);
		mRadioGroup = (RadioGroup) root.findViewById(R.id.radioGroup_time);

		// Requires at least one overlay file; an empty list makes get(0) throw.
		mImageView.setImageURI(Uri.fromFile(mOverlayList.get(0)));
		Pref.setPrankFilepath(getActivity(), mOverlayList.get(0).getAbsolutePath());

		// Applies the bundled font to the start button and both time options.
		AppUtil.setFont(getActivity(), root, "hakidame.TTF", R.id.button_start, R.id.radio_15, R.id.radio_30);
	}

	/**
	 * Only shows the given key in a toast.
	 */
	public void setStampImage(String key) {
		ViewUtil.showToast(getActivity(), "key:" + key);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_start:
				startPrank();
				break;
			default:
				if (v.getTag().toString().startsWith("overlay_")) {
					// substring(8) drops the eight characters of "overlay_", so "overlay_2"
					// selects the third file.
					int overlayIndex = Integer.valueOf(v.getTag().toString().substring(8));
					mImageView.setImageURI(Uri.fromFile(mOverlayList.get(overlayIndex)));
					Pref.setPrankFilepath(getActivity(), mOverlayList.get(overlayIndex).getAbsolutePath());
				}
				break;
		}
	}

	private void startPrank() {
		// 30 seconds only when radio_30 is checked; any other state, including no selection,
		// stores 15.
		switch (mRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_30:
				Pref.setPrankTime(getActivity(), 30);
				break;
			default:
				Pref.setPrankTime(getActivity(), 15);
				break;
		}
		// The toast shows the time read back from Pref, which is the value just stored.
		String msg = getString(R.string.msg_wait_sec, Pref.getPrankTime(getActivity()));
		ViewUtil.showToast(getActivity(), msg);
		// finish() only asks for the activity to close, so getActivity() still returns it for the
		// startService call that follows.
		getActivity().finish();
		getActivity().startService(new Intent(getActivity().getApplicationContext(), LayerService.class));
	}


	// ----------------- [オプションメニュー] ------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.prank, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

			case R.id.action_help:
				AlertDialogUtil alert = AlertDialogUtil.createDialogWithSingleButton(R.drawable.ic_launcher, R.string.title_prank, R.string.msg_explain_prank, android.R.string.ok, true);
				alert.show(getChildFragmentManager());
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
