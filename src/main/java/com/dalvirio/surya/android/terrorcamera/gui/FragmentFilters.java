/*
 * Shows one button for each entry in AppUtil.FILTER_NAMES and reports the chosen index to the
 * host's callback. Each button is tagged "filter_" plus its index, and onClick reads the index
 * back from that tag. A tap on the surrounding panel acts as a back press. The host activity must
 * implement FragmentCallbackProvider, otherwise onAttach throws.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.util.DisplayUtils;

public class FragmentFilters extends Fragment implements View.OnClickListener {
	public static final String FRAGMENT_TAG = FragmentFilters.class.getSimpleName();
	private FragmentCallback mCallback;

	public interface FragmentCallback {
		void onAttach(FragmentFilters fragment);

		void onResume();

		void onSelectFilter(int index);
	}

	public interface FragmentCallbackProvider {
		FragmentCallback getFragmentFiltersCallback();
	}

	public static FragmentFilters newInstance() {
		return new FragmentFilters();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentCallbackProvider) {
			FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
			mCallback = provider.getFragmentFiltersCallback();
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
		View root = inflater.inflate(R.layout.fragment_filters, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View root) {
		// Each button is 60dp high, converted to pixels for this display.
		int size = DisplayUtils.convertDipToPixel(getActivity(), 60);
		ViewGroup filterBtnContainer = (ViewGroup) root.findViewById(R.id.filterButtonContainer);
		// Clearing first means a rebuilt view holds only the generated buttons.
		filterBtnContainer.removeAllViews();
		for (int i = 0; i < AppUtil.FILTER_NAMES.length; i++) {
			Button btn = new Button(getActivity());
			btn.setTag("filter_" + i);
			btn.setText(AppUtil.FILTER_NAMES[i]);
			btn.setOnClickListener(this);
			filterBtnContainer.addView(btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
		}
		// パネル
		root.findViewById(R.id.panel_filters).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.panel_filters) {
			// The panel behind the buttons closes this screen the same way the back key does.
			getActivity().onBackPressed();
		} else if (v.getTag().toString().startsWith("filter_")) {
			// substring(7) drops the seven characters of "filter_", so the tag "filter_3" yields
			// 3.
			int type = Integer.valueOf(v.getTag().toString().substring(7));
			mCallback.onSelectFilter(type);
		}
	}


}
