/*
 * Fills a caller-supplied AnalyticsSettings in place from a single database read and releases
 * waiters once the snapshot is handled.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AnalyticsSettingsSingleEventListener extends AbstractEventListener<AnalyticsSettings>
                                                    implements ValueEventListener {

    public AnalyticsSettingsSingleEventListener(AnalyticsSettings analyticsSettings) {
        super(analyticsSettings);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // This is the object passed to the constructor; it is changed in place, so callers read it
        // after await.
        AnalyticsSettings analyticsSettings = super.getValue();
        Object obj = dataSnapshot.getValue();

        // Only a map value is applied; a missing node leaves the settings unchanged, but waiters
        // are still released below.
        if (obj instanceof HashMap) {
            HashMap data = (HashMap) obj;
            AnalyticsSettings.setFromFireBase(analyticsSettings, data);
        }

        onDataProcessed(dataSnapshot);
    }
}
