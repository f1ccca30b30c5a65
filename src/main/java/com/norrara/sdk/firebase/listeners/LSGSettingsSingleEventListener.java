/*
 * Builds a new LSGSettings from a settings node by reading two nested entries, geoip.endpoint and
 * sampling.random_all_rules, hands it to the ValueSetter and releases waiters.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class LSGSettingsSingleEventListener extends AbstractEventListener<LSGSettings> implements ValueEventListener {

    public LSGSettingsSingleEventListener(ValueSetter<LSGSettings> settingsValueSetter) {
        super(settingsValueSetter);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        LSGSettings settings = new LSGSettings();
        Object value = dataSnapshot.getValue();

        // Anything missing or of another shape is skipped, so a node with no value still produces
        // settings with a null endpoint and random_all_rules of 0.
        if (value instanceof HashMap) {
            HashMap data = (HashMap) value;

            Object geoip = data.get("geoip");
            if (geoip instanceof HashMap) {
                HashMap geoipData = (HashMap) geoip;
                // The endpoint is cast as a string; an absent key passes null through.
                settings.setEndpoint((String) geoipData.get("endpoint"));
            }

            Object sampling = data.get("sampling");
            if (sampling instanceof HashMap) {
                HashMap samplingData = (HashMap) sampling;
                Object randomAllRules = samplingData.get("random_all_rules");
                // Whole numbers arrive as Long; intValue keeps only the low 32 bits, so values
                // beyond int range wrap.
                if (randomAllRules instanceof Long) {
                    settings.setRandom_all_rules(((Long) randomAllRules).intValue());
                }
            }
        }

        super.setValue(settings);
        super.onDataProcessed(dataSnapshot);
    }
}
