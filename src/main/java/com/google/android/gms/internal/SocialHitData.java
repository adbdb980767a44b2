/*
 * Carries a social event's network, action and target as public strings with plain getters and
 * setters. copyTo merges this event into another one field at a time, so a partial event only
 * overwrites the fields it has set. The HitData overload lets callers that hold the base type
 * reach the same merge. toString builds a fresh three-key map and renders it with HitData.toText.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitData;

import java.util.HashMap;

public final class SocialHitData extends HitData {
    /** Network name. */
    public String network;

    /** Action name. */
    public String action;

    /** Action target. */
    public String target;

    public String getAction() {
        return action;
    }

    /** Copies the non-empty values of this event into the given one. */
    public void copyTo(SocialHitData target) {
        // Null or empty fields are skipped and keep the target's value.
        if (!TextUtils.isEmpty(this.network)) {
            // Example: with network "fb", action "" and target null, only the other event's
            // network changes.
            target.setNetwork(this.network);
        }
        if (!TextUtils.isEmpty(this.action)) {
            target.setAction(this.action);
        }
        // this.target is this event's field; the parameter also named target is the event being
        // written to.
        if (!TextUtils.isEmpty(this.target)) {
            target.setTarget(this.target);
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTarget() {
        return target;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetwork() {
        return network;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // Null fields are kept as null entries. HashMap order is not fixed, so key order may vary.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("network", network);
        hashMap.put("action", action);
        hashMap.put("target", target);
        return HitData.toText(hashMap);
    }

    @Override
    public void copyTo(HitData target) {
        // Throws ClassCastException for any other subclass.
        copyTo((SocialHitData) target);
    }
}
