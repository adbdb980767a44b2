/*
 * Stores promotion fields in a package-visible string map. build returns a new map with the prefix
 * joined to each key and leaves the stored map untouched; toString hands the stored map to
 * HitData.toText.
 */
package com.google.android.gms.analytics.ecommerce;

import com.google.android.gms.analytics.HitData;

import java.util.HashMap;
import java.util.Map;

public class Promotion {
    Map<String, String> fields = new HashMap<String, String>();

    // Copy of the entries with each key prefixed
    public Map<String, String> build(String prefix) {
        // Prefixing keeps distinct keys distinct, so the copy has as many entries as the source. A
        // null prefix becomes the text "null".
        Map<String, String> mapToReturn = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            mapToReturn.put(prefix + entry.getKey(), entry.getValue());
        }
        // A new map is made on every call, so changes to it never reach fields.
        return mapToReturn;
    }

    @Override
    public String toString() {
        return HitData.toText(fields);
    }

}
