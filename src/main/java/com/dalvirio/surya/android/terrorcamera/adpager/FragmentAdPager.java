/*
 * The host activity supplies, through FragmentCallbackProvider, a callback that is told of each
 * attached page and lends its shared RequestQueue. onCreateView reads the AdPager from the
 * arguments and queues an image request tagged with this fragment. onDestroyView cancels every
 * request with that tag, so a response that arrives after the view is gone is dropped. The whole
 * page is the ImageView, and a tap anywhere on it opens the ad's link with ACTION_VIEW.
 */
package com.dalvirio.surya.android.terrorcamera.adpager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalvirio.surya.android.util.Logger;

/**
 * One page of the house-ad pager: loads the ad's image through the host's shared Volley queue and
 * opens the ad's link when tapped.
 */
public class FragmentAdPager extends Fragment implements View.OnClickListener {

	public interface FragmentCallbackProvider {
		FragmentCallback getFragmentAdPagerCallback();
	}

	public interface FragmentCallback {
		void onAttach(FragmentAdPager fragment);

		RequestQueue getRequestQueue();
	}

	private static final String ARG_AD = "ad";

	private FragmentCallback mCallback;

	private AdPager mAd;

	/**
	 * The ad travels in the arguments bundle as a Serializable, so the FragmentManager can
	 * recreate the page with its ad after a configuration change.
	 */
	public static FragmentAdPager newInstance(AdPager ad) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_AD, ad);
		FragmentAdPager fragment = new FragmentAdPager();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach makes a host without the provider interface show up at once, not later
		// as a null callback in onCreateView.
		if (activity instanceof FragmentCallbackProvider == false) {
			throw new ClassCastException(activity.getLocalClassName() + " must implements "
					+ FragmentCallbackProvider.class.getSimpleName());
		}
		mCallback = ((FragmentCallbackProvider) activity).getFragmentAdPagerCallback();
		mCallback.onAttach(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAd = (AdPager) getArguments().getSerializable(ARG_AD);
		final ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(this);
		// A width and height of 0 ask Volley for the image at its decoded size, with no
		// downscaling.
		ImageRequest request = new ImageRequest(mAd.imageUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e("house ad image: " + error);
			}
		});
		// Tagging with the fragment lets cancelAll(this) cancel only this page's request and leave
		// the other pages loading.
		request.setTag(this);
		mCallback.getRequestQueue().add(request);
		return imageView;
	}

	@Override
	public void onDestroyView() {
		mCallback.getRequestQueue().cancelAll(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		try {
			// With no app able to view the URI, an ActivityNotFoundException is logged and the tap
			// does nothing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.linkUrl)));
		} catch (ActivityNotFoundException e) {
			Logger.e(e.getMessage());
		}
	}
}
