// Stand-in for an obfuscated colour-picker library's dialog (a.a.a.e), holding only the members
// this app calls: the same dialog as lib.colorpicker.view.dialog.ColorPickerDialog, plus a
// button back to the default colour.
package a.a.a.e;

import android.content.Context;

import lib.colorpicker.view.dialog.ColorPickerDialog;

public class a_2 extends ColorPickerDialog {

	public a_2(Context context, int color, int defaultColor) {
		super(context, color);
		addDefaultButton(defaultColor);
	}

	/** Shows the alpha slider. */
	public void a(boolean showAlpha) {
		setShowAlpha(showAlpha);
	}

	/** The picked colour. */
	public int a() {
		return getColor();
	}
}
