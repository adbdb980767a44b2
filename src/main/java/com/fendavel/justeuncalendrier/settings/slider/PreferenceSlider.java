/*
 * Shows a numeric setting as a dialog with a seek bar and stores it as a float between a minimum
 * and a maximum in fixed steps. Internally the current position is an integer progress from 0 to
 * getMaxProgress(). progressToValue and valueToProgress convert between that progress and the
 * float, and only the float is persisted. Building the dialog view records the progress, the seek
 * bar listener updates it and the summary while the user drags, and onDialogClosed either keeps it
 * or restores the recorded one. updateSummary rewrites the preference title and the dialog labels
 * with the formatted value, the unit or the auto text.
 */
package com.fendavel.justeuncalendrier.settings.slider;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.R;

public class PreferenceSlider extends DialogPreference {

    private float minValue = 1;
    private float maxValue = 2;
    private float step = 0.1f;
    /**
     * Value shown as the auto text instead of a number, read from sliderDefault and compared with
     * exact float equality in updateSummary; it is separate from the preference default that
     * onGetDefaultValue reads.
     */
    private float defaultValue = 0;
    private int value = -1;//valeur courante de progression entre 0 et le maximum calculé
    /**
     * Progress when the dialog view was built; onDialogClosed restores it when the dialog is
     * cancelled or the change listener refuses the new value.
     */
    private int originalValue;
    /**
     * Title captured once at construction; updateSummary always appends the value to this copy, so
     * repeated calls replace the suffix instead of stacking it.
     */
    private String title = "";
    private String prefix = "";
    private String unit = "";
    private String unitPlural = "";
    private String autoText = "";
    private TextView valueView;
    private TextView titleView;

    public PreferenceSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PreferenceSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray sliderType = context.obtainStyledAttributes(attrs, R.styleable.PreferenceSlider);
        try {
            // indices des attributs du styleable PreferenceSlider
            minValue = sliderType.getFloat(R.styleable.PreferenceSlider_minValue, 1);
            maxValue = sliderType.getFloat(R.styleable.PreferenceSlider_maxValue, 10);
            step = sliderType.getFloat(R.styleable.PreferenceSlider_step, 0.1f);
            defaultValue = sliderType.getFloat(R.styleable.PreferenceSlider_sliderDefault, 0);
            // getString returns null for an absent attribute, so prefix, unit, unitPlural and
            // autoText may be null, and updateSummary checks each.
            prefix = sliderType.getString(R.styleable.PreferenceSlider_prefix);
            unit = sliderType.getString(R.styleable.PreferenceSlider_unit);
            unitPlural = sliderType.getString(R.styleable.PreferenceSlider_unitPlural);
            autoText = sliderType.getString(R.styleable.PreferenceSlider_autoText);
            title = String.valueOf(getTitle());
            Log.d("slider", "init dialog (" + title + " : min=" + minValue + ",max=" + maxValue + ")");
        } catch (Exception ex) {
        }
        sliderType.recycle();
    }

    /**
     * Linear map from progress to value: with min 1, max 10 and step 0.5 there are 18 steps, and
     * progress 4 gives 4*9/18+1 = 3.
     */
    private float progressToValue(int progress) {
        return ((progress * (maxValue - minValue)) / getMaxProgress()) + minValue;
    }

    private void updateSummary() {
        Resources res = getContext().getResources();
        String sValue = "";
        float realValue = progressToValue(value);
        // The auto text replaces the number only when the computed value exactly equals
        // sliderDefault.
        if (defaultValue == realValue) {
            sValue = autoText;
            // Without an autoText attribute a string resource is shown instead.
            if (sValue == null) {
                sValue = res.getString(R.string.pref_slider_value_auto);
            }
        } else {
            sValue = prefix == null ? "" : prefix;
            sValue += formatValue(realValue);

            if (unit != null) {
                // The plural applies only above 1, so a value of exactly 1 or less takes the
                // singular unit; with no unit at all nothing is appended.
                if (unitPlural != null && realValue > 1)
                    sValue += " " + unitPlural;
                else
                    sValue += " " + unit;
            }
        }

        if (valueView != null)
            valueView.setText(sValue);

        // Setting the title makes the preference list show the current value next to the setting's
        // name.
        setTitle(title + " (" + sValue + ")");

        if (titleView != null)
            titleView.setText(title + " (" + sValue + ")");
    }

    /**
     * Persists the progress as its float value on every call, even when it is unchanged, but
     * redraws through notifyChanged only when the progress actually changes.
     */
    public void setValue(int value) {
        if (shouldPersist())
            persistValue(value);

        if (value != this.value) {
            this.value = value;
            notifyChanged();
        }
    }

    private void persistValue(int value) {
        persistFloat(progressToValue(value));
    }

    @Override
    protected View onCreateDialogView() {
        originalValue = this.value;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);

        titleView = new TextView(getContext());
        titleView.setPadding(20, 10, 20, 10);
        titleView.setText(getTitle());
        layout.addView(titleView);

        valueView = new TextView(getContext());
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(22);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        SeekBar seekBar = new SeekBar(getContext());
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser) {
                            // Programmatic setProgress calls arrive with fromUser false and are
                            // ignored, so only dragging changes the pending value.
                            value = progress;
                            updateSummary();
                        }
                    }
                });

        // The max is set before the progress because a seek bar clamps progress to its current
        // max, which defaults to 100; the other order would cut larger progress values.
        seekBar.setMax(getMaxProgress());
        seekBar.setProgress(this.value);

        updateSummary();

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A positive result accepted by the change listener keeps the dragged progress; otherwise
        // the old progress is restored and the summary refreshed to undo the title changes made
        // while dragging. The listener receives the progress integer, not the float value.
        int newValue = this.value;
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue);
        } else {
            setValue(this.originalValue);
            updateSummary();
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a float value; onSetInitialValue converts it to progress.
        return a.getFloat(index, 0);

    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Without a default, progress 1 is used, which is one step above the minimum (1.5 with min
        // 1 and step 0.5), not the value 1.
        int def = defaultValue != null ? valueToProgress((Float) defaultValue) : 1;
        setValue(restoreValue ? getPersistedProgress() : def);
        updateSummary();
    }

    private int getPersistedProgress() {
        // The stored float, or 1 when nothing is stored, is turned back into progress; the int
        // cast drops any fraction, so a value between two steps lands on the lower one.
        return valueToProgress(getPersistedFloat(1));
    }

    /**
     * Whole numbers print without decimals (3.0 gives "3"), and other values use the float's
     * string form (2.5 gives "2.5").
     */
    public static String formatValue(float value) {
        long l = (long) value;
        if (value == l) {
            return String.format("%d", l);
        } else {
            return String.format("%s", value);
        }
    }

    /**
     * Step count with the fraction dropped: min 1, max 10 and step 0.5 give 18.
     */
    public int getMaxProgress() {
        return (int) ((maxValue - minValue) / step);

    }

    /**
     * Inverse of progressToValue: value 3 in the same range gives (3-1)*18/9 = 4.
     */
    private int valueToProgress(float value) {
        return (int) ((value - minValue) * getMaxProgress() / (maxValue - minValue));
    }

}
