/*
 * Has a single build method declared to return a string map; no call ever hands a map back to its
 * caller.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.Map;

public class ProductAction {
    public Map<String, String> build() {
        // Every call ends in a NullPointerException, because throwing null throws one.
        throw null;
    }
}
