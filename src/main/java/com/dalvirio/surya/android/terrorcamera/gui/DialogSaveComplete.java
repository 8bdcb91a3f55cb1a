/*
 * Builds a non-cancelable save-confirmation dialog that offers a way back to the camera or to the
 * gallery, and shows an ad rectangle below. The dismiss button and the final message appear only
 * after a one-second delay. The ad container stays at zero height until an ad actually loads, so
 * the layout grows only when there is something to show.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalvirio.surya.android.terrorcamera.AppConfig;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.mygallery.ActivityMyGallery;

public class DialogSaveComplete extends DialogFragment {
	public static final String FRAGMENT_TAG = DialogSaveComplete.class.getSimpleName();

	public static DialogSaveComplete newInstance() {
		return new DialogSaveComplete();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_complete, null);
		final TextView textViewSaveComplete = (TextView) root.findViewById(R.id.textView_saveComplete);
		final View btnDismiss = root.findViewById(R.id.button_dismiss);
		// Hidden at first. With setCancelable(false) below, the user can leave only through the
		// camera or gallery buttons until the delayed runnable reveals this button.
		btnDismiss.setVisibility(View.GONE);
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// A Handler built without arguments binds to the calling thread's looper, here the UI
		// thread, so the runnable may touch views.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				textViewSaveComplete.setText(R.string.msg_save_complete);
				btnDismiss.setVisibility(View.VISIBLE);
			}
		}, 1000);
		root.findViewById(R.id.button_camera).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The back press goes to the activity, so the activity's own back handling decides
				// where the user lands.
				getActivity().onBackPressed();
			}
		});
		root.findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// RESULT_OK is set before finish so the calling activity receives it. The gallery
				// is then started from the application context.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				startActivity(new Intent(getActivity().getApplicationContext(), ActivityMyGallery.class));
			}
		});
		final ViewGroup adContainer = (ViewGroup) root.findViewById(R.id.adContainer);
		adContainer.removeAllViews();
		final AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		final ViewGroup.LayoutParams params = adContainer.getLayoutParams();
		// A 300 dp width matches the medium rectangle ad size. The height starts at 0, so no blank
		// gap shows if no ad loads.
		params.width = DisplayUtils.convertDipToPixel(getActivity(), 300);
		params.height = 0;
		adContainer.addView(adView, params);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad may load after the dialog is gone, when getActivity() is null and the 250
				// dp height cannot be converted.
				if (getActivity() != null) {
					params.height = DisplayUtils.convertDipToPixel(getActivity(), 250);
					adContainer.setLayoutParams(params);
				}
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
		if (AppConfig.DEBUG) {
			builder.addTestDevice("YOUR_TEST_DEVICE_ID");
		}
		adView.loadAd(builder.build());
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setView(root);
		setCancelable(false);
		return adb.create();
	}

	public static void show(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.add(newInstance(), FRAGMENT_TAG);
		ft.commitAllowingStateLoss();
	}
}
