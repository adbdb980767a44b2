package c.b.a.a.d.m;

import java.util.Map;

public class b_2 {
    public Map<String, String> a() {
        // Every call ends in a NullPointerException, because throwing null throws one.
        throw null;
    }
}
