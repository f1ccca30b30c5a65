package com.norrara.sdk.ads;

/**
 * Detaches a loading screen from the close callback of the interstitial it showed.
 */
public interface AlreadyGotClosed {
  void call();
}
