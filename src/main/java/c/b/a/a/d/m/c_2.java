package c.b.a.a.d.m;

import c.b.a.a.d.s;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    Map<String, String> a = new HashMap<String, String>();

    // Copy of the entries with each key prefixed
    public Map<String, String> a(String prefix) {
        // Prefixing keeps distinct keys distinct, so the copy has as many entries as the source. A
        // null prefix becomes the text "null".
        Map<String, String> mapToReturn = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : a.entrySet()) {
            mapToReturn.put(prefix + entry.getKey(), entry.getValue());
        }
        return mapToReturn;
    }

    @Override
    public String toString() {
        return s.a(a);
    }

}
