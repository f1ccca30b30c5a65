package com.norrara.sdk.ads;

/**
 * Interstitial events passed on to the game that called init.
 */
public interface AdEvents {
  void onAdClosed();

  void onAdFailedToLoad(int errorCode);

  void onAdLeftApplication();

  void onAdOpened();

  void onAdLoaded();
}
