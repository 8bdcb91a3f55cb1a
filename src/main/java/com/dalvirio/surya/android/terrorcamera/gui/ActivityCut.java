package com.dalvirio.surya.android.terrorcamera.gui;

import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.terrorcamera.TerrorCamera;
import com.dalvirio.surya.android.terrorcamera.util.SoundManager;

/**
 * Hosts the cut fragments and gives each a callback that sets the action bar title when that
 * fragment resumes.
 */
public class ActivityCut		extends ActionBarActivity
						implements FragmentConfirmCut.FragmentCallbackProvider, FragmentCut.FragmentCallbackProvider {
  private static final String SCREEN_LABEL = "Cut Screen";
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TerrorCamera.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);
    
   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   getSupportActionBar().setHomeButtonEnabled(true);
   // Semi-transparent black with alpha 0x88, about 53 percent opacity.
   getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x88000000));
   setContentView(R.layout.activity_cut);
    // Only on first creation; after recreation the fragment manager restores the cut or confirm
    // screen that was shown.
    if (savedInstanceState == null) {
      initViews();
    }
    // Called only for its effect; the returned instance is not kept.
    SoundManager.getInstance(getApplicationContext());
 }
  
  private void initViews() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    // replace rather than add, so one FragmentCut sits under its tag in the container.
    ft.replace(R.id.fragmentContainer, FragmentCut.newInstance(), FragmentCut.FRAGMENT_TAG);
    ft.commit();
  }
  
  protected void onStart() {
    super.onStart();
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // Set up the screen view for GA.
    TerrorCamera.getGaTracker().send(MapBuilder.createAppView().build());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    default:
      ret = super.onOptionsItemSelected(item);
      break;
    }

    return ret;
  }  
  
  @Override
  public FragmentCut.FragmentCallback getFragmentCutCallback() {
    return new FragmentCut.FragmentCallback() {
      @Override
      public void onAttach(FragmentCut fr) {
      }
      
      @Override
      public void onResume() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(R.string.title_cut);
          actionBar.setSubtitle(R.string.subtitle_cut);
        }
      }
    };
  }
  
  @Override
  public FragmentConfirmCut.FragmentCallback getFragmentConfirmCutCallback() {
    return new FragmentConfirmCut.FragmentCallback() {
      @Override
      public void onAttach(FragmentConfirmCut fr) {
      }
      
      @Override
      public void onResume() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(R.string.title_cut_confirm);
          // Clears the subtitle so the cut screen's subtitle does not remain on the confirm
          // screen.
          actionBar.setSubtitle(null);
        }
      }
    };
  }
}
