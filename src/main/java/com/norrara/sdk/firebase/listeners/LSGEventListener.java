/*
 * Turns the children of a database node into an LSG list of strings, hands it to the ValueSetter
 * and then releases waiters.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class LSGEventListener extends AbstractEventListener<LSG> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGEventListener(ValueSetter<LSG> listValueSetter) {
        super(listValueSetter);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Iterable<DataSnapshot> itemsSnapshot = dataSnapshot.getChildren();
        List<String> items = new ArrayList<String>();

        // Children are taken in the snapshot's order; any non-string child is logged and skipped,
        // so children "a", 5, "b" give the list [a, b].
        for (DataSnapshot item : itemsSnapshot) {
            Object value = item.getValue();
            if (value instanceof String) {
                LogF.i(TAG, (String) value);
                items.add((String) value);
            } else {
                LogF.i(TAG, "SHOULD NOT HAPPEN");
            }
        }

        // An empty node still yields an LSG with an empty list, for which pickRule returns null.
        super.setValue(new LSG(items));
        super.onDataProcessed(dataSnapshot);
    }
}
