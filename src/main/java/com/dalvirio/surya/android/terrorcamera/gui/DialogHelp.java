/*
 * Shows one image resource in a themed dialog that closes when the image is tapped. Callers use
 * the static show method, which stores the resource id in the fragment arguments so that
 * onCreateDialog can read it back, even after the framework recreates the fragment.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvirio.surya.android.terrorcamera.R;

public class DialogHelp extends DialogFragment {
	public static final String FRAGMENT_TAG = DialogHelp.class.getSimpleName();

	/**
	 * The id goes into the arguments, not a field, because the framework keeps fragment arguments
	 * when it recreates the fragment.
	 */
	private static DialogHelp newInstance(int rid) {
		Bundle args = new Bundle();
		args.putInt("rid", rid);
		DialogHelp fragment = new DialogHelp();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_MyDialog);
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_help, null);
		dialog.setContentView(root);
		initViews(root);
		return dialog;
	}

	private void initViews(View root) {
		ImageView imageView = (ImageView) root.findViewById(R.id.imageView_help);
		imageView.setImageResource(getArguments().getInt("rid"));
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public static void show(FragmentManager fm, int rid) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.add(newInstance(rid), FRAGMENT_TAG);
		// Allowing state loss avoids an exception when this runs after the host has saved its
		// state, but the dialog may then not be restored.
		ft.commitAllowingStateLoss();
	}
}
