// Stand-in for the Android Support Library's AppCompatSpinner (appcompat-v7): a plain Spinner
// with the constructors this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {

	public AppCompatSpinner(Context context) {
		super(context);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
