/*
 * The factory methods pack resource ids and the cancelable flag into the arguments bundle through
 * newInstance. onCreateDialog reads them back and builds an AlertDialog each time the dialog is
 * created, including after recreation. The callback is a plain field outside the bundle, so after
 * the system recreates the fragment it must be set again, or the buttons only close the dialog.
 * show adds the fragment under FRAGMENT_TAG.
 */
package com.dalvirio.surya.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A message dialog with one or two buttons, as a DialogFragment. Its buttons call the callback
 * set with setDialogCallback, if any, and close the dialog.
 */
public class AlertDialogUtil extends DialogFragment {
	/**
	 * With this tag a host can find the dialog that is showing with findFragmentByTag.
	 */
	public static final String FRAGMENT_TAG = AlertDialogUtil.class.getSimpleName();

	private static final String ARG_ICON = "icon";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";
	private static final String ARG_CANCELABLE = "cancelable";

	public interface AlertDialogUtilCallback {
		void OnClickPositiveButton();

		void OnClickNegativeButton();
	}

	private AlertDialogUtilCallback mCallback;

	public static AlertDialogUtil createDialogWithSingleButton(int messageRid, int buttonRid, boolean cancelable) {
		// Icon and title ids of 0 leave both out.
		return createDialogWithSingleButton(0, 0, messageRid, buttonRid, cancelable);
	}

	public static AlertDialogUtil createDialogWithSingleButton(int iconRid, int titleRid, int messageRid,
			int buttonRid, boolean cancelable) {
		// A negative id of 0 makes this a dialog with one button.
		return newInstance(iconRid, titleRid, messageRid, buttonRid, 0, cancelable);
	}

	public static AlertDialogUtil createDialogWithTwoButtons(int messageRid, int positiveRid, int negativeRid,
			boolean cancelable) {
		return newInstance(0, 0, messageRid, positiveRid, negativeRid, cancelable);
	}

	/** Resource ids of 0 leave that part out. */
	private static AlertDialogUtil newInstance(int iconRid, int titleRid, int messageRid, int positiveRid,
			int negativeRid, boolean cancelable) {
		Bundle args = new Bundle();
		args.putInt(ARG_ICON, iconRid);
		args.putInt(ARG_TITLE, titleRid);
		args.putInt(ARG_MESSAGE, messageRid);
		args.putInt(ARG_POSITIVE, positiveRid);
		args.putInt(ARG_NEGATIVE, negativeRid);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		AlertDialogUtil fragment = new AlertDialogUtil();
		fragment.setArguments(args);
		return fragment;
	}

	public void setDialogCallback(AlertDialogUtilCallback callback) {
		mCallback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// For a DialogFragment the fragment's own setCancelable decides whether Back and a touch
		// outside close the dialog.
		setCancelable(args.getBoolean(ARG_CANCELABLE));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.getInt(ARG_ICON) != 0) {
			builder.setIcon(args.getInt(ARG_ICON));
		}
		if (args.getInt(ARG_TITLE) != 0) {
			builder.setTitle(args.getInt(ARG_TITLE));
		}
		// The message has no 0 check, and every factory here passes a message id.
		builder.setMessage(args.getInt(ARG_MESSAGE));
		// The positive button is always added. AlertDialog closes itself after the listener
		// returns, so the callback only reacts.
		builder.setPositiveButton(args.getInt(ARG_POSITIVE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallback != null) {
					mCallback.OnClickPositiveButton();
				}
			}
		});
		// Only the two-button factory passes a nonzero negative id, so only that dialog gets a
		// second button.
		if (args.getInt(ARG_NEGATIVE) != 0) {
			builder.setNegativeButton(args.getInt(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mCallback != null) {
						mCallback.OnClickNegativeButton();
					}
				}
			});
		}
		return builder.create();
	}

	public void show(FragmentManager fm) {
		// commitAllowingStateLoss lets show run after the host has saved its state. The cost is
		// that the dialog can be missing when that state is restored.
		fm.beginTransaction().add(this, FRAGMENT_TAG).commitAllowingStateLoss();
	}
}
