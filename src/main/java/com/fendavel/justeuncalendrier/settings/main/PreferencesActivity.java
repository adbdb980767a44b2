/*
 * Hosts the main settings fragment, passing it the widget id from the launching intent.
 * startActivityWithCallback launches other activities under request codes taken from a counter and
 * maps each code to a PendingResult. onActivityResult looks results up in that map to reach the
 * caller's callback. A granted permission result for request code 100 restarts the activity so it
 * loads again.
 */
package com.fendavel.justeuncalendrier.settings.main;

import com.fendavel.common.AnalyticsTracker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PreferencesActivity extends Activity {
    private Map<Integer, PendingResult> pendingResults = new HashMap<>();
    /**
     * Starts at 0, so the first generated request code is 1.
     */
    private final AtomicInteger seq = new AtomicInteger();

    private int nextRequestCode() {
        return seq.incrementAndGet();
    }

    protected class PendingResult {
        /**
         * The caller's own code, kept only to gate dispatch; Android sees the generated one.
         */
        private Integer requestCode;
        private IntentCallback intentCallback;
        private ResultCallback resultCallback;

        public PendingResult(Integer requestCode, IntentCallback intentCallback) {
            this.requestCode = requestCode;
            this.intentCallback = intentCallback;
        }
    }

    public interface IntentCallback {
        public void onIntent(Intent data);
    }

    public interface ResultCallback {
        public void onResult(int resultCode, Intent data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keyed by the generated code, so results from requests not started through
        // startActivityWithCallback find nothing and are ignored.
        PendingResult result = pendingResults.get(requestCode);
        if (result != null) {
            // The intent callback wins when set, and runs only if the caller's code equals 516165,
            // whatever the resultCode; e.g. startActivityWithCallback(i, 516165, cb) maps code 1,
            // and result 1 calls cb.onIntent(data), while another caller code calls nothing.
            if (result.intentCallback != null) {
                if (516165 == result.requestCode)
                    result.intentCallback.onIntent(data);
            }
            else if (result.resultCallback != null)
                result.resultCallback.onResult(resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra the fragment receives INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        PreferenceFragment fragment = new MainSettingsFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        fragment.setArguments(arguments);

        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or an empty grant array does nothing.
        if (100 == requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            AnalyticsTracker.getInstance().trackEvent("permission", "READ_CALENDAR");

            // Restart the activity without animation so it reloads with the granted permission
            Intent intent = getIntent();
            // Reusing getIntent keeps the widget id extra, so onCreate rebuilds the fragment for
            // the same widget; the activity finishes before starting the copy.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();

            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    public void startActivityWithCallback(Intent intent, int requestCode, IntentCallback callback) {
        // The caller's requestCode is not passed to Android; the fresh code keeps concurrent
        // launches apart.
        int nextRequestCode = nextRequestCode();
        pendingResults.put(nextRequestCode, new PendingResult(requestCode, callback));
        startActivityForResult(intent, nextRequestCode);
    }

}
