/*
 * Shows the captured image from the app's private file and lets the user retry or save it. The
 * host activity must supply a FragmentCallback, which is told about attach and about each resume.
 * Saving copies the private image into a timestamped file under the overlays directory, closes the
 * activity and opens ActivityCamera again.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.util.AppUtil;
import com.dalvirio.surya.android.terrorcamera.util.SoundManager;
import com.dalvirio.surya.android.util.DateTimeUtil;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.ViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class FragmentConfirmCut extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = FragmentConfirmCut.class.getSimpleName();

    public static FragmentConfirmCut newInstance() {
        return new FragmentConfirmCut();
    }

    /**
     * The host activity implements this interface. onAttach fails fast with ClassCastException
     * when it does not, so mCallback is non-null for the rest of the lifecycle.
     */
    public interface FragmentCallbackProvider {
        FragmentCallback getFragmentConfirmCutCallback();
    }

    public interface FragmentCallback {
        void onAttach(FragmentConfirmCut fragment);

        void onResume();
    }

    private FragmentCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCallback is set in onAttach, which the framework runs before onResume, so no null check
        // is needed here.
        mCallback.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentCallbackProvider) {
            FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
            mCallback = provider.getFragmentConfirmCutCallback();
            mCallback.onAttach(this);
        } else {
            throw new ClassCastException(activity.getLocalClassName() + " must implements " + FragmentCallbackProvider.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_confirm_cut, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout that initViews
        // searches.
        initViews(getView());
    }

    private void initViews(View root) {
        PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
        // A minimum scale of 0.8 lets the animated setScale(0.8f, true) below zoom the image out
        // below its fitted size, so its edges show inside the view.
        photoView.setMinimumScale(0.8f);
        // This is the same file that onClickSave reads through getFileStreamPath, since both
        // resolve inside getFilesDir().
        photoView.setImageURI(Uri.fromFile(new File(getActivity().getFilesDir(), "image_file")));
        photoView.setScale(0.8f, true);
        root.findViewById(R.id.button_retry).setOnClickListener(this);
        root.findViewById(R.id.button_save).setOnClickListener(this);
        AppUtil.setFont(getActivity(), root, "hakidame.TTF", R.id.button_retry, R.id.button_save);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_retry:
                getActivity().onBackPressed();
                break;

            case R.id.button_save:
                onClickSave();
                break;
        }
    }

    private void onClickSave() {
        String dirPath = getActivity().getFilesDir() + File.separator + "overlays";
        // The pattern gives 14 digits, down to the second, so two saves within the same second
        // produce the same name.
        String filename = "terror_" + DateTimeUtil.getPresentDateTime("yyyyMMddHHmmss") + ".png";
        File overlayFile = new File(dirPath, filename);
        File privateFile = getActivity().getFileStreamPath("image_file");
        try {
            // finish() and the restart of the camera run only after the copy succeeds. On failure
            // the catch branches keep the user on this screen and show a toast.
            FileUtil.copyFile(privateFile, overlayFile.getAbsolutePath());
            getActivity().finish();
            SoundManager.getInstance(getActivity().getApplicationContext()).play(getActivity().getApplicationContext(), SoundManager.Sound.Shutter);
            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityCamera.class);
            intent.putExtra("stamp_index", 0);
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            ViewUtil.showToast(getActivity(), e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            ViewUtil.showToast(getActivity(), e.getMessage());
        }
    }
}
