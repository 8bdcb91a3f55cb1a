/*
 * Dialog with three choices: camera, gallery, or opening ActivityStampGallery. Its host activity
 * must implement FragmentCallbackProvider, and onAttach fetches the FragmentCallback from it.
 * Camera and gallery clicks go to onSelect as R.id.action_camera and R.id.action_gallery, while
 * the stamp-gallery button starts its activity directly. That button is disabled when
 * AppUtil.getOverlayList returns an empty list, and every click dismisses the dialog.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;

public class DialogCreateStamp extends DialogFragment implements View.OnClickListener{

	/**
	 * Callback provider interface definition. Activity have to implements this. 
	 */
	public interface FragmentCallbackProvider {
		public FragmentCallback getDialogCreateStampCallback();
	}
	
	/**
	 * Callback function interface definition. 
	 */
	public interface FragmentCallback {
		public void onAttach(DialogCreateStamp fr);
		public void onSelect(int actionId);
	}
	
	// Fragment Tag
	public static final String FRAGMENT_TAG = DialogCreateStamp.class.getSimpleName();
	
	// Callback listener
	private FragmentCallback mCallback;
	
	/**
	 * Returns new instance of this dialog.
	 * @return
	 */
	public static DialogCreateStamp newInstance() {
		// No arguments are set, so the dialog has no state to restore beyond its views.
		return new DialogCreateStamp();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time with a message naming the host class, instead of hitting a null
		// callback at the first click.
		if (!(activity instanceof FragmentCallbackProvider)) {
			throw new ClassCastException(activity.getLocalClassName() + " must implements " + FragmentCallbackProvider.class.getSimpleName());
		}
		FragmentCallbackProvider provider = (FragmentCallbackProvider)activity;
		// Get callback interface
		mCallback = provider.getDialogCreateStampCallback();
		mCallback.onAttach(this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		// Inflated with no parent, because the AlertDialog becomes the container through setView.
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_createstamp, null);
		adb.setView(root);
		Dialog ret = adb.create();
		initViews(root);
		return ret;
	}
	
	/**
	 * Init layout 
	 * @param root
	 */
	private void initViews(View root) {
		root.findViewById(R.id.button_camera).setOnClickListener(this);
		root.findViewById(R.id.button_gallery).setOnClickListener(this);
		View btnViewStamps = root.findViewById(R.id.button_view_gallery);
		btnViewStamps.setOnClickListener(this);
		// With no overlays there is nothing to browse, so the stamp-gallery button is disabled.
		if (AppUtil.getOverlayList(getActivity()).size() == 0) {
			btnViewStamps.setEnabled(false);
		} else {
			btnViewStamps.setEnabled(true);
		}
		AppUtil.setFont(getActivity(),
				root,
                "hakidame.TTF",
                R.id.button_camera,
                R.id.button_gallery,
                R.id.button_view_gallery
                );
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_camera) {
			// The button ids are translated into the action ids that ActivityTitle's onSelect
			// compares against.
			mCallback.onSelect(R.id.action_camera);
		} else if (v.getId() == R.id.button_gallery) {
			mCallback.onSelect(R.id.action_gallery);
		} else if (v.getId() == R.id.button_view_gallery) {
			startActivity(new Intent(getActivity(), ActivityStampGallery.class));
		}
		// Runs for every click, including unknown views. Unlike dismiss, dismissAllowingStateLoss
		// does not throw when the host's state has already been saved.
		dismissAllowingStateLoss();
	}
	
}
