/*
 * A label with an active flag, built either directly or from a JSON object and a numeric selection
 * state.
 */
package com.fendavel.justeuncalendrier.objet;

import org.json.JSONException;
import org.json.JSONObject;

public class LabeledOption {
    private String label;
    private boolean active;
    private int selectionState = 0;

    public LabeledOption(String label, boolean active) {
        this.label = label;
        this.active = active;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }

    public LabeledOption(JSONObject lib, int selectionState) throws JSONException {
        if (lib.has("libelle")) {
            label = lib.getString("libelle");
        }
        // Only state 1 makes the option active, while isSelected is true for any nonzero state, so
        // with 2 it is selected but not active. Without "libelle" the label stays null.
        active = selectionState == 1;
        this.selectionState = selectionState;
    }

    public boolean isSelected() {
        return selectionState != 0;
    }
}
