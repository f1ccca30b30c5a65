package com.norrara.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.android.R;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

/**
 * Activity shown unintrusivly over other activities to cover up triggering and loading
 * of an interstitial ad.
 * 
 * It also checks for any weird states and closes itself if needed, else displays
 * a spinner.
 *  
 */
public class LoadingScreenActivity extends Activity {
  /* ---------- Class Variables ---------- */
  private static final String logTag = AppTag.getAppTag();
  /**
   * Makes closeLoadingScreen run only once. Both the close callback and the null-handle path can
   * reach it.
   */
  private boolean closeRequested = false;

  /**
   * Read from the saved state, where each save stores it plus one. Here it is only logged.
   */
  private int startCount = 0;
  // handle to detach this screen from the ad's close callback
  private AlreadyGotClosed adCloseHandle;

  /**
   * Safe to call repeatedly. It does nothing once a close was requested or the activity is
   * finishing or destroyed.
   */
  private void closeLoadingScreen() {
    LogF.i(logTag, "close Activity Loading Screen");
    LogF.i(logTag, "isFinishing " + isFinishing());
    LogF.i(logTag, "isDestroyed " + isDestroyed());
    if (closeRequested || isFinishing() || isDestroyed()) {
      return;
    }
    closeRequested = true;
    LogF.i(logTag, "Activity Loading Screen FINISH");
    View spinner = findViewById(R.id.mainSpinner1);
    if (spinner != null) {
      spinner.setVisibility(View.INVISIBLE);
    }
    finish();
  }
  /* ---------- Overrides ---------- */
  @Override
  public void onBackPressed() {
    // Back is ignored while the ad is loading.
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogF.i(logTag, "onCreate");
    super.onCreate(savedInstanceState);
    // Only a launch through startActivityForResult sets a calling activity. A recreated instance
    // with saved state also closes instead of starting a second ad.
    if (getCallingActivity() == null ) {
      LogF.w(logTag, "Calling Activity is null, close Loading Indicator");
      closeLoadingScreen();
      return;
    } else if( savedInstanceState != null){
      // ok here we need to close the add because we got an instance saved
      startCount = savedInstanceState.getInt("StartCount");
      LogF.w(logTag, "Loading Screen Indicator got called with a savedInstanceState. Close it." +
        " startCount: "+ startCount);
      closeLoadingScreen();
      return;
    } else {
      startCount = 0;
    }
    LogF.i(logTag,"CallingClass Activity " + getCallingActivity().getClassName());
    LogF.i(logTag,"CallingClass Activity " + getCallingActivity().toString());
    LogF.i(logTag,"CallingClass Activity " + getCallingActivity().getPackageName());
    LogF.i(logTag, "StartCount " + startCount);
    setContentView(R.layout.loading_screen);
    View spinner = findViewById(R.id.mainSpinner1);
    spinner.setVisibility(View.VISIBLE);
    // Wait one second before showing the interstitial.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        closeRequested = false;
        adCloseHandle =
          SDK.getInstance().getAds().showInterstitial(new SDKCallback() {
          @Override
          public void onDone(String err) {
            // note that the app calling showAd will also be notified
            // of this event via SDKCallback
            closeLoadingScreen();
          }
        });
        // A null handle means no ad was shown and no close callback will come, so the screen
        // closes here.
        if(adCloseHandle == null){
           closeLoadingScreen();
        }
      }
    }, 1000);
  }

    @Override
  protected void onDestroy(){
    LogF.i(logTag, "Destroying Loading Indicator");
    // Detaches this screen from AdManager so a later ad close does not call back into a destroyed
    // activity.
    if(adCloseHandle != null){
      adCloseHandle.call();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause(){
    LogF.i(logTag, "onPause");
    super.onPause();
  }
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
      // Always call the superclass so it can restore the view hierarchy
      LogF.i(logTag, "onRestoreInstanceState");
      super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume(){
    LogF.i(logTag, "onResume");
    super.onResume();
  }
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    LogF.i(logTag, "onSaveInstanceState");
    savedInstanceState.putInt("StartCount", startCount+1);
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onStop(){
    LogF.i(logTag, "onStop");
    super.onStop();
  }
}
