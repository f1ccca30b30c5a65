/*
 * Stand-in for firebase-database's DataSnapshot: one node of the document, with its key.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Object childValue(Object node, String key) {
        if (node instanceof Map) {
            return ((Map) node).get(key);
        }
        if (node instanceof List && key.matches("\\d+")) {
            List list = (List) node;
            int index = Integer.parseInt(key);
            return index < list.size() ? list.get(index) : null;
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The present children in key order: array items by index, object members by name.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof List) {
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
                }
            }
        } else if (value instanceof Map) {
            // A TreeMap sorts keys as plain strings, so "10" comes before "2", whereas Firebase
            // puts integer-like keys first, in numeric order.
            for (Map.Entry entry : new TreeMap<Object, Object>((Map) value).entrySet()) {
                if (entry.getValue() != null) {
                    children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
                }
            }
        }
        return children;
    }
}
