// Stand-in for a colour-picker library's ColorPickerDialog (lib.colorpicker), holding only the
// members this app calls: an AlertDialog in which the user picks a colour with red, green, blue
// (and, when shown, alpha) sliders over a preview swatch, and, when given a default colour, a
// button back to it.
package lib.colorpicker.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private static final String[] LABELS = { "A", "R", "V", "B" };
	private final LinearLayout content;
	private final View preview;
	/** Alpha, red, green, blue, from 0 to 255. */
	private final SeekBar[] bars = new SeekBar[4];
	private boolean showAlpha;

	public ColorPickerDialog(Context context, int color) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);
		preview = new View(context);
		content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
		for (int k = 0; k < bars.length; k++) {
			LinearLayout row = new LinearLayout(context);
			TextView label = new TextView(context);
			label.setText(LABELS[k]);
			row.addView(label, new LinearLayout.LayoutParams(2 * pad, LinearLayout.LayoutParams.WRAP_CONTENT));
			bars[k] = new SeekBar(context);
			bars[k].setMax(255);
			bars[k].setOnSeekBarChangeListener(this);
			row.addView(bars[k], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			content.addView(row);
		}
		setView(content);
		setColor(color);
		setShowAlpha(false);
	}

	public ColorPickerDialog(Context context, int color, int defaultColor) {
		this(context, color);
		addDefaultButton(defaultColor);
	}

	/** Shows the alpha slider; without it the picked colour is opaque. */
	public void setShowAlpha(boolean show) {
		showAlpha = show;
		((View) bars[0].getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
		preview.setBackgroundColor(getColor());
	}

	public void setColor(int color) {
		for (int k = 0; k < bars.length; k++) bars[k].setProgress((color >>> (24 - 8 * k)) & 0xFF);
		preview.setBackgroundColor(getColor());
	}

	/** The picked colour. */
	public int getColor() {
		return Color.argb(showAlpha ? bars[0].getProgress() : 255, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
	}

	/** Adds a button that puts the sliders back on a default colour. */
	protected void addDefaultButton(final int defaultColor) {
		Button button = new Button(getContext());
		button.setText("Couleur par défaut");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(defaultColor);
			}
		});
		content.addView(button);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
