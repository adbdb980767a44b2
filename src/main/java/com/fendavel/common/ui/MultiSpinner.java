/*
 * A spinner that opens a multi-choice dialog instead of its dropdown, keeping one boolean per
 * position in checked, parallel to the display texts in items and the values in labels. The dialog
 * writes each tick into checked through onClick; both OK and back end in onCancel, which builds a
 * summary string, shows it as the spinner's only adapter entry and hands checked to the listener.
 * setItems must run before performClick or onCancel, since both use items, checked and listener
 * without null checks.
 */
package com.fendavel.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends AppCompatSpinner implements
DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

/**
 * Display texts; labels holds the matching values at the same index.
 */
private List<String> items;
private List<String> labels;
private boolean[] checked;
private String allSelectedText;
private String emptyText;
private SelectionListener listener;

public interface SelectionListener {
	public void onSelectionChanged(boolean[] items);
}

public MultiSpinner(Context context) {
	super(context);
}

public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
}

public MultiSpinner(Context context, AttributeSet attrs) {
	super(context, attrs);
}

/**
 * Returns the labels whose position is checked; before setItems it returns an empty list.
 */
public List<String> getListSelectedItems() {
	List<String> ret = new ArrayList<String>();
	if (items == null || checked == null) {
		return ret;
	}
	
	for (int i = 0; i < labels.size(); ++i) {
		if (checked.length > i && checked[i]) {
			ret.add(labels.get(i));
		}
	}
	
	return ret;
}

@Override
public void onCancel(DialogInterface dialog) {
	// refresh text on spinner
	StringBuffer spinnerBuffer = new StringBuffer();
	// Decides between listing the checked texts and showing allSelectedText.
	boolean someUnselected = false;
	for (int i = 0; i < items.size(); i++) {
		if (checked[i] == true) {
			spinnerBuffer.append(items.get(i));
			spinnerBuffer.append(", ");
		} 
		else {
			someUnselected = true;			
	  }
	}
	
	String spinnerText;

	// With items A, B, C and only A and C checked, the buffer is "A, C, " and trimmed to "A, C";
	// all checked shows allSelectedText; none checked shows emptyText.
	if (spinnerBuffer.length() == 0) {
		spinnerText = emptyText;
	} else {
		if (someUnselected) {
			spinnerText = spinnerBuffer.toString();
			if (spinnerText.length() > 2)
				spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
		}
		else {
			spinnerText = allSelectedText;
		}
	}

	// use a spinner to display the text
	ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(
			getContext(), android.R.layout.simple_spinner_item,
			new String[] { spinnerText });

	// A new one-entry adapter replaces the old one, so the closed spinner shows the summary text.
	setAdapter(adapterSpinner);

	// notify listener
	listener.onSelectionChanged(checked);
}

@Override
public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	// which is the ticked position; keeping checked in step lets onCancel and getListSelectedItems
	// see the user's choice.
	if (isChecked) {
		checked[which] = true;
	}
	else {
		checked[which] = false;
	}	
}

@Override
public boolean performClick() {
	// Returns true without calling super, so the normal spinner dropdown never opens.
	AlertDialog.Builder bldr = new AlertDialog.Builder(getContext());

	bldr.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), checked, this);
	bldr.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// cancel rather than dismiss, so the OnCancelListener (this spinner) runs and the
			// summary is refreshed.
			dialog.cancel();
		}
	});
	bldr.setOnCancelListener(this);
	bldr.show();

	return true;
}

/**
	 * MultiSpinner initialization
	 * 
	 * @param items
	 *            the texts shown in the spinner
	 * @param labels
	 *            the values matching each item
	 * @param selection
	 *            the values initially selected
	 * @param noText
	 *            the text shown when nothing is selected
	 * @param allText
	 *            the text for 'all selected' display
	 * @param listener
	 *            the listener
	 */
	public void setItems(List<String> items, List<String> labels,
			List<String> selection, String noText, String allText,
			SelectionListener listener) {
		
		// allSelectedText keeps the caller's allText even though the local allText is overwritten
		// below.
		this.items = items;
		this.labels = labels;
		this.allSelectedText = allText;
		this.emptyText = noText;
		this.listener = listener;

		// all unselected
		checked = new boolean[labels.size()];
		// Every position starts unchecked; the array length follows labels, not items.
		for (int i = 0; i < labels.size(); ++i) {
			checked[i] = false;
		}
		
		// compute new selection
		if (selection != null) {
			// Built in the order of selection, not of positions, and each value marks only the
			// first equal label (break below); labels ["1","2"], items ["One","Two"], selection
			// ["2","1"] gives "Two, One".
			String displaySelectionText = "";
			for (String selItem : selection) {
				for (int iStart = 0; iStart < labels.size(); iStart++) {
					if (selItem.equals(labels.get(iStart))) {
						checked[iStart] = true;
						displaySelectionText = displaySelectionText + (displaySelectionText.equals("") ? "" : ", ") + items.get(iStart);						
						
						break;
					}
				}
			}
			// When a selection is given, the first display is the joined selected texts, an empty
			// string if nothing matched, instead of allText.
			allText = displaySelectionText;
		}		

		// all text on the spinner
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { allText });
		setAdapter(adapterSpinner);
	}

}
