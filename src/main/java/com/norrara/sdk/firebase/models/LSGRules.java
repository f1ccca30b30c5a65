/*
 * Maps rule names to numeric values and picks one entry at random, returned as an LSGRule key and
 * value pair.
 */
package com.norrara.sdk.firebase.models;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LSGRules {

    private Map<String, Double> rules;

    public LSGRules() {
        this.rules = new HashMap<String, Double>();
    }

    public Map<String, Double> getRules() {
        return rules;
    }

    public LSGRule pickRandomRule() {
        Random r = new Random();
        // Needs at least one rule, because nextInt throws IllegalArgumentException for a bound of
        // 0. The index counts through the HashMap's iteration order, so each entry is equally
        // likely; for example, rand 1 of 3 picks the second entry visited.
        int rand = r.nextInt(rules.size());
        LSGRule rule = null;

        int i = 0;
        for (Map.Entry<String, Double> entry : rules.entrySet()) {
            if (i == rand) {
                rule = new LSGRule(entry.getKey(), entry.getValue());
                break;
            }
            i++;
        }

        return rule;
    }

    public void setRule(String key, Double value) {
        this.rules.put(key, value);
    }

    public class LSGRule {
        private String key;
        private Double value;

        public LSGRule(String key, Double value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Double getValue() {
            return value;
        }
    }

}
