/*
 * Fills a caller-supplied AppSettings in place from a single database read, applying it inside the
 * callback before waiters are released.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class DefaultSettingsSingleEventListener extends AbstractEventListener<AppSettings> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public DefaultSettingsSingleEventListener(AppSettings appSettings) {
        super(appSettings);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppSettings appSettings = super.getValue();
        Object obj = dataSnapshot.getValue();

        // A non-map value, such as a missing node, leaves the settings untouched; fields absent
        // from the map keep their prior values because the AppSettings setters skip null.
        if (obj instanceof HashMap) {
            HashMap data = (HashMap) obj;
            AppSettings.setAppSettingsFromFireBase(appSettings, data);
        }

        onDataProcessed(dataSnapshot);
    }
}
