/*
 * Splits an app-settings read into two steps. onDataChange only keeps the snapshot and releases
 * waiters, and processLastDataSnapShot later copies a map value into the AppSettings given at
 * construction. The caller awaits the listener and then calls processLastDataSnapShot, so the copy
 * runs on the caller's thread rather than the callback's.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AppSettingsSingleEventListener extends AbstractEventListener<AppSettings> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();
    private DataSnapshot lastSnapshot;

    public AppSettingsSingleEventListener(AppSettings appSettings) {
        super(appSettings);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Written before countDown, so a caller returning from await sees it; a later event
        // overwrites it with the newest snapshot.
        this.lastSnapshot = dataSnapshot;

        super.onDataProcessed(dataSnapshot);
    }

    /**
     * Call only after await has returned. After a cancelled read lastSnapshot is null, and the
     * settings stay as they are.
     */
    public void processLastDataSnapShot() {
        DataSnapshot dataSnapshot = this.lastSnapshot;
        AppSettings appSettings = super.getValue();
        Object obj = dataSnapshot == null ? null : dataSnapshot.getValue();

        if (obj instanceof HashMap) {
            HashMap data = (HashMap) obj;
            AppSettings.setAppSettingsFromFireBase(appSettings, data);
        }
    }
}
