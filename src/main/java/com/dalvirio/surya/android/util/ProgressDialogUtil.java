/*
 * A spinner dialog kept as a DialogFragment: newInstance stores the title, message and cancel flag
 * in the arguments, and onCreateDialog reads them back, so the dialog can be rebuilt from them
 * when the fragment is recreated. show adds the fragment under FRAGMENT_TAG, which is how it can
 * be found again.
 */
package com.dalvirio.surya.android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A spinner with a title and a message, as a DialogFragment.
 */
public class ProgressDialogUtil extends DialogFragment {
	public static final String FRAGMENT_TAG = ProgressDialogUtil.class.getSimpleName();

	public static ProgressDialogUtil newInstance(String title, String message, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBoolean("cancelable", cancelable);
		ProgressDialogUtil fragment = new ProgressDialogUtil();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set on the fragment rather than the dialog, so that back presses honour the flag.
		setCancelable(getArguments().getBoolean("cancelable"));
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}

	public void show(FragmentManager fm) {
		// commitAllowingStateLoss lets it show even after the activity's state was saved, at the
		// price that such a show may not come back on restore.
		fm.beginTransaction().add(this, FRAGMENT_TAG).commitAllowingStateLoss();
	}
}
