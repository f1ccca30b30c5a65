/*
 * A Handler that shows a short test-mode toast on its looper's thread when it gets the
 * TOAST_TEST_MODE_ACTIVE code. Other codes skip the toast and go to the base Handler.
 */
package com.norrara.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norrara.sdk.utils.AppTag;

public class UiThreadHandler extends Handler {
  public static final int TOAST_TEST_MODE_ACTIVE = 0;
  private static final String logTag = AppTag.getAppTag();
  private Context context;

  public UiThreadHandler(Context context) {
    this.context = context;
  }


  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      // Sent by NorraraGameServices in test mode. Other codes are ignored.
      case TOAST_TEST_MODE_ACTIVE:
        Toast.makeText(context, "NorraraPlugin: Testmode is active!", Toast.LENGTH_SHORT).show();
        break;
    }

    super.handleMessage(msg);
  }
}
