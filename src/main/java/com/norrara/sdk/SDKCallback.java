package com.norrara.sdk;

/**
 * Answer of an SDK call: an empty string on success, otherwise the error text.
 */
public interface SDKCallback {
  void onDone(String result);
}
