/*
 * Reads a node's children as named numeric values into a fresh LSGRules, passes it to the
 * ValueSetter and then releases waiters.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class LSGRuleEventListener extends AbstractEventListener<LSGRules> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGRuleEventListener(ValueSetter<LSGRules> rulesValueSetter) {
        super(rulesValueSetter);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Iterable<DataSnapshot> itemsSnapshot = dataSnapshot.getChildren();
        LSGRules rules = new LSGRules();

        for (DataSnapshot item : itemsSnapshot) {
            Double value;
            Object obj = item.getValue();
            // Whole numbers arrive as Long and are widened, so a child of 3 is stored as 3.0; any
            // other value is cast straight to Double.
            if (obj instanceof Long) {
                value = ((Long)obj).doubleValue();
            } else {
                value = (Double)obj;
            }

            LogF.i(TAG, "key/value: " + item.getKey() + " " + value);
            // Keys are the child names, so each name appears once in the rules map.
            rules.setRule(item.getKey(), value);
        }

        super.setValue(rules);
        super.onDataProcessed(dataSnapshot);
    }
}
