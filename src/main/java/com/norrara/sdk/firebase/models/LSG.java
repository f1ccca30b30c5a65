/*
 * Holds a list of strings from which pickRule returns one chosen uniformly at random, or null when
 * the list is empty.
 */
package com.norrara.sdk.firebase.models;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LSG {

    private List<String> items;

    public LSG(List<String> items) {
        this.items = items;
    }

    public LSG(String[] items) {
        this.items = Arrays.asList(items);
    }

    public String pickRule() {
        String rule;

        if (items.size() > 0) {
            Random r = new Random();
            rule = items.get(r.nextInt(items.size()));
        } else {
            rule = null;
        }

        return rule;
    }

}
