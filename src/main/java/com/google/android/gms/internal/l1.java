package com.google.android.gms.internal;

import android.text.TextUtils;

import java.util.HashMap;

public final class l1 extends c.b.a.a.d.s {
    /** Network name. */
    public String a;

    /** Action name. */
    public String b;

    /** Action target. */
    public String c_4;

    public String a() {
        return b;
    }

    /** Copies the non-empty values of this event into the given one. */
    public void a(l1 target) {
        // Null or empty fields are skipped and keep the target's value. b(String) sets field a and
        // a(String) sets field b.
        if (!TextUtils.isEmpty(this.a)) {
            target.b(this.a);
        }
        if (!TextUtils.isEmpty(this.b)) {
            target.a(this.b);
        }
        if (!TextUtils.isEmpty(this.c_4)) {
            target.c(this.c_4);
        }
    }

    public void a(String action) {
        this.b = action;
    }

    public String b() {
        return c_4;
    }

    public void b(String network) {
        this.a = network;
    }

    public String c() {
        return a;
    }

    public void c(String target) {
        this.c_4 = target;
    }

    @Override
    public String toString() {
        // Null fields are kept as null entries. HashMap order is not fixed, so key order may vary.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("network", a);
        hashMap.put("action", b);
        hashMap.put("target", c_4);
        return c.b.a.a.d.s.a((Object) hashMap);
    }

    @Override
    public void a(c.b.a.a.d.s target) {
        // Throws ClassCastException for any other subclass.
        a((l1) target);
    }
}
