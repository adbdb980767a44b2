/*
 * Draws one month as a vertical column of day cells and turns touches on those cells into actions.
 * The constructor fixes the view size from the shared CalendarState column width and the stored
 * cell height, and onDraw asks MonthBitmapRenderer for a bitmap of the whole month on every draw.
 * onTouch maps the touch Y to a day and tracks the press. A tap either toggles a personal marker
 * for that day or opens a day detail dialog, and a one-second Handler callback opens the same
 * dialog on long press. The fields pressed, selectedDay and dateLabel are shared by touch
 * handling, the long-press runnable and drawing, so touch handling sets them before the dialog or
 * a redraw reads them.
 */
package com.fendavel.justeuncalendrier.calendarview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppUtils;
import com.fendavel.common.enums.CalendrierModeEnum;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.calendarview.eventlist.EventDetailDialog;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.EventActions;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoRegistry;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.CalendrierEvenement;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import app.foot.matchlist.MatchDayDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDayView extends View implements View.OnTouchListener {

    /**
     * Both are set once in the constructor and then reused for the layout params, onMeasure and
     * the rendered bitmap size.
     */
    int viewWidth=0, viewHeight=0;

    private Handler handler;
    private Runnable longPressRunnable;

    /**
     * True from ACTION_DOWN until release, cancel or the long press firing. The renderer receives
     * it so it can draw the touched cell as pressed.
     */
    private boolean pressed = false;
    Paint paint = new Paint();
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    Context context;
    private boolean showLabels;
    private boolean showIcons;

    int year;
    int month;

	/**
	 * Height of one day cell in pixels after density scaling. It is also the divisor that maps a
	 * touch Y to a day number.
	 */
	private int cellHeight;
    /**
     * When false, press and move feedback is not redrawn. ACTION_MOVE then also stops updating the
     * selected day.
     */
    private boolean redrawOnTouch;

    // Touch position and selected day
	private int touchDownX;
    private int touchDownY;
	private Rect touchBounds;
    /**
     * One-based day of the month under the finger; 0 means the touch fell past the month's last
     * day.
     */
    private int selectedDay;
    /**
     * Date text with weekday for the selected day. It is null when no valid day is selected, and
     * showDayDetailDialog then does nothing.
     */
    private String dateLabel;

    private static Toast toast;

    @SuppressLint("ShowToast")
	public CalendarDayView(final Context context, int year, int month, boolean showLabels, boolean showIcons){
        super(context);
        this.context = context;

        float scale = getResources().getDisplayMetrics().density;

        CalendarState calendarState = ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null);
        viewWidth = calendarState.getColumnWidth();

        this.showLabels = showLabels;
        this.showIcons = showIcons;
        this.year = year;
        this.month = month;
        
        // The preference is read as a float in dp, with the integer resource as default, then
        // converted to pixels. For example, 40 at density 1.5 gives 60 px.
        cellHeight = (int) CalendarUtils.getSettingsPreferences(context, Context.MODE_PRIVATE).getFloat(
        		("pref_height_cellule_perso"), context.getResources().getInteger(R.integer.heightCelluleDefault));
        cellHeight = (int) (scale * cellHeight);
        
        // In vertical mode the height fits the real month length (28 to 31 cells).
        // Otherwise it reserves 31. With 60px cells, February 2023 gives 1680 and the fallback
        // gives 1860.
        if(calendarState.isVerticalMode()){
            this.viewHeight = cellHeight * new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }else {
            this.viewHeight = cellHeight * 31;
        }
        this.setLayoutParams(new ViewGroup.LayoutParams(this.viewWidth, this.viewHeight));

        // A single static toast is shared by all instances. Repeated taps replace its text instead
        // of queueing new toasts. It holds the application context, not a screen's.
        toast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Handle touch redraw only in that case :
        // 1- if one month height is less than screen height
        // 2- if calendar not in modifying perso mode
        redrawOnTouch = true;
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // If 31 cells would reach or pass the screen height, touches no longer trigger feedback
        // redraws.
        if (cellHeight * 31 >= size.y) {
            redrawOnTouch = false;
        }
        if (CalendrierModeEnum.EVENEMENT_PERSO.equals(calendarState.getDisplayMode())) {
            redrawOnTouch = false;
        }

        this.setOnTouchListener(this);

        // The runnable is posted 1000 ms after ACTION_DOWN and removed on release, cancel or a
        // large move.
        handler = new Handler();
        longPressRunnable = new Runnable() {

            @Override
            public void run() {

                // Does nothing if the press already ended or the finger is below the month's last
                // day.
                if (!pressed || selectedDay == 0) {
                    return;
                }
                // Clearing pressed here makes the following ACTION_UP skip its tap handling, so a
                // long press never opens a second dialog.
                pressed = false;

                CalendarState calendarState = ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null);
                List<CalendrierEvenement> events = CalendarUtils.getEventsForDay(context, year, month, selectedDay, calendarState);
                // Long press passes isPerso true, which adds three event-creation rows when the
                // list dialog is used.
                showDayDetailDialog(true, events, year, month, selectedDay);
            }
        };

	}

	@Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        CalendarState calendarState = ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null);
        // Nothing is drawn until the shared calendar data has been loaded.
        if(!calendarState.isDataLoaded()){
            return;
        }

        // A fresh bitmap of the whole month is rendered on every draw; pressed and selectedDay let
        // the renderer highlight the touched cell.
        Bitmap bitmap = MonthBitmapRenderer.renderMonth(context, this.viewWidth, this.viewHeight, year, month, pressed, selectedDay, showLabels, showIcons, 0, calendarState, paint, textPaint);

        canvas.drawBitmap(bitmap, 0, 0, null);
        // The bitmap is recycled right after drawing, because the next draw renders a new one.
        bitmap.recycle();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The parent's measure specs are overridden; the view always reports the size fixed in the
    	// constructor.
    	setMeasuredDimension(this.viewWidth, this.viewHeight);		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Disable action on release version
        if (!AppUtils.isDebug()) {
            // Returning true still consumes the event, so no press state, selection or dialog
            // happens outside debug builds.
            return true;
        }

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
			// The bounds are in parent coordinates, so later checks add v.getLeft() and v.getTop()
			// to the view-local event position.
			touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

            // For example, with 60 px cells a touch at y = 130 gives 130 / 60 = 2, so day 3.
            int touchDay = (int) (event.getY() / cellHeight) + 1;
            setSelectedDay(touchDay);

            handler.postDelayed(longPressRunnable, 1000);
            if (redrawOnTouch) {
                invalidate();
            }

			break;
		case MotionEvent.ACTION_UP:
			// A release after the long press fired, or after a cancel, finds pressed false and is
			// ignored.
			if (!pressed) {
				break;
			}

            handler.removeCallbacks(longPressRunnable);
                
			pressed = false;

			if (redrawOnTouch) {
                invalidate();
            }

			// A tap acts only when the day is valid and the finger was released inside the view.
			if(selectedDay != 0 && touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
				CalendarState calendarState = ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null);
				
				// In personal-event mode a tap toggles the day's marker and redraws whatever
				// redrawOnTouch says.
				if(CalendrierModeEnum.EVENEMENT_PERSO.equals(calendarState.getDisplayMode())){
                    Log.d("TOUCHED", "TOUCH "+ selectedDay + "/" + (month + 1) + "/"+ year);
                    toggleEvent(context, year, month, selectedDay, calendarState);
					invalidate();
				}
				else{
					
					List<CalendrierEvenement> events = CalendarUtils.getEventsForDay(context, year, month, selectedDay, calendarState);
					
					showDayDetailDialog(false, events, year, month, selectedDay);

				}
				
			}

            // Every handled release ends with a redraw, even when redrawOnTouch is false.
            invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
            handler.removeCallbacks(longPressRunnable);
			pressed = false;

			if (redrawOnTouch) {
                invalidate();
            }

			break;
		case MotionEvent.ACTION_MOVE:
			
			if(!pressed) {
                break;
            }

            // Moves of 20 px or less on both axes are ignored. Past that, the long-press timer
            // restarts, so a long press needs the finger held nearly still for a full second.
            if ((Math.abs(touchDownX - event.getX()) > 20.0f
                    || Math.abs(touchDownY - event.getY()) > 20.0f)) {
                handler.removeCallbacks(longPressRunnable);

                // If the finger has left the view, the timer stays cancelled.
                if(touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    handler.postDelayed(longPressRunnable, 1000);

                    touchDay = (int) (event.getY() / cellHeight) + 1;

                    // Because of short-circuit evaluation, the selected day follows the finger
                    // only when redrawOnTouch is true. setSelectedDay returns true only when the
                    // finger enters another cell.
                    if(redrawOnTouch && setSelectedDay(touchDay)) {
                        invalidate();
                    };
                }

                // The reference point moves here, so the next 20 px threshold is measured from the
                // current position.
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
            }

			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
        default:
		}
		
		return true;
	}

	/**
	 * Builds a plain list dialog, used when the fragment dialog throws. In personal mode the list
	 * starts with three creation rows, followed by one row per event.
	 */
	private void showEventsDialog(final boolean isPerso, final List<CalendrierEvenement> events, String date) {

		List<String> titres = new ArrayList<String>();

        String addEventPrefix = getResources().getString(R.string.new_event_on) + " ";
		if(isPerso){

            // The three rows are the day before, the selected day and the day after. Calendar.add
            // crosses month ends, so day 1 of March gives the last day of February first. This
            // local dateLabel hides the field.
            Calendar prevDay = new GregorianCalendar(year, month, selectedDay);
            prevDay.add(Calendar.DAY_OF_MONTH, -1);
            String dateLabel = DateUtils.formatDateTime(context, prevDay.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            titres.add(addEventPrefix + dateLabel);

            prevDay.add(Calendar.DAY_OF_MONTH, 1);
            dateLabel = DateUtils.formatDateTime(context, prevDay.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            titres.add(addEventPrefix + dateLabel);

            prevDay.add(Calendar.DAY_OF_MONTH, 1);
            dateLabel = DateUtils.formatDateTime(context, prevDay.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            titres.add(addEventPrefix + dateLabel);

		}
		
		// Each event row shows its title, plus its formatted dates in parentheses when that text
		// is not empty.
		for (CalendrierEvenement event : events) {
            String detail = event.getTitle();
            String eventSubtitle = CalendarUtils.formatEventDates(getContext(), event);
            if (!TextUtils.isEmpty(eventSubtitle)) {
                detail += " (" + eventSubtitle + ")";
            }
            titres.add(detail);
		}

		// Builds the dialog box.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getResources().getString(R.string.events_of) + " " + date);
		// Creates or opens an event according to which item on the list is selected.
		builder.setItems(titres.toArray(new CharSequence[titres.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isPerso) {
							// Rows 0, 1 and 2 become day offsets -1, 0 and +1 for
							// createEventOnDay. Event rows are shifted by three, so row 3 opens
							// events.get(0).
							if (which < 3) {
								EventActions.createEventOnDay(getContext(), which - 1, year, month, selectedDay);
							} else {
								EventActions.openEvent(getContext(), events.get(which - 3));
							}

						} else {
							EventActions.openEvent(getContext(), events.get(which));
						}

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

    /**
     * Chooses which day dialog to show; year, month and day arrive with a zero-based month.
     */
    private void showDayDetailDialog(final boolean isPerso, final List<CalendrierEvenement> events, int year, int month, int day)
    {
        // A null label means the touch was past the month's last day, so no dialog is shown.
        if(dateLabel == null){
            return;
        }

        // Debug builds show the match-day fragment for the date instead of the event list.
        if(AppUtils.isDebug()) {

            try{
                // The cast fails when the view's context is not an Activity; the exception is
                // caught and logged, and nothing is shown.
                android.app.FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                DialogFragment detailDate = new MatchDayDialogFragment();
                Bundle args = new Bundle();

                args.putInt("annee", year);
                args.putInt("mois", month);
                args.putInt("jour", day);
                detailDate.setArguments(args);
                detailDate.show(fragmentManager, "dialog");

            }catch(ClassCastException e){
                Log.d("FOOT", "Can't get the fragment manager with context before create FootDialogDetailJourFragment");
            }

        }
		else{

            // Cant open if no event
            if (!isPerso && events.isEmpty()) {
                // Reuses the shared toast, so quick repeated taps on empty days update one
                // message.
                toast.setText(getResources().getString(R.string.no_event_on) + " " + dateLabel);
                toast.show();
                return;
            }

            AnalyticsTracker.getInstance().trackEvent("consultation", "liste evenements jour");

            try{
                // The month is made one-based for the fragment. Any exception falls back to the
                // AlertDialog list.
                showEventsFragment(isPerso, events, dateLabel, year, month + 1, day);
            }catch(Exception e){
                // Show dialog in case of error
                showEventsDialog(isPerso, events, dateLabel);

                AnalyticsTracker.getInstance().trackEvent("error", "Erreur new popin consult liste evt : " + e.getMessage());
            }



		}

	}

    /**
     * Copies the events into a new ArrayList so they can be passed as a parcelable list argument,
     * then shows the fragment.
     */
    private void showEventsFragment(final boolean isPerso, final List<CalendrierEvenement> events, String date, int annee, int mois, int jour) {

        try{
            android.app.FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            DialogFragment detail = new EventDetailDialog();
            Bundle args = new Bundle();
            args.putString("titre", date);
            args.putInt("annee", annee);
            args.putInt("mois", mois);
            args.putInt("jour", jour);
            args.putParcelableArrayList("listeEvenement", new ArrayList<CalendrierEvenement>(events));
            detail.setArguments(args);
            detail.show(fragmentManager, "dialog");

        }catch(ClassCastException e){
            Log.d("CAL", "Can't get the fragment manager with context before create EvenementDialogDetailJourFragment");
        }

    }

    private void toggleEvent(Context context, int annee, int mois, int jour, CalendarState calendarState) {

        PersoType filter = calendarState.getCustomFilter();
        // With no type selected there is nothing to toggle, so the display leaves personal mode
        // and returns to NORMAL.
        if (filter == null) {
            calendarState.setDisplayMode(CalendrierModeEnum.NORMAL);
            return;
        }

        // Packs the date into one integer key with a one-based month; for example, 2023, month
        // index 1, day 5 gives (202300 + 2) * 100 + 5 = 20230205.
        int clef = (annee * 100 + mois + 1) * 100 + jour;

        InformationPerso info = InformationPersoRegistry.findEvent(calendarState, clef, filter.getTypeId());
        // Cycle per key and type: absent becomes ADDING, ADDING is removed, DELETING returns to
        // NORMAL, and any other state becomes DELETING.
        if (info == null) {
            InformationPerso newInfo = new InformationPerso(filter.getTypeId());
            newInfo.setState(InformationPerso.Etat.ADDING);
            InformationPersoRegistry.putEvent(calendarState, clef, newInfo);

            Log.d("TOUCHED", "ADDING " + clef);

        } else {
            InformationPerso.Etat state = info.getState();

            if (InformationPerso.Etat.DELETING.equals(state)) {
                info.setState(InformationPerso.Etat.NORMAL);
                Log.d("TOUCHED", "NORMAL " + clef);
            } else if (InformationPerso.Etat.ADDING.equals(state)) {
                InformationPersoRegistry.removeEvent(calendarState, clef, filter.getTypeId());

                Log.d("TOUCHED", "SUPPRIME " + clef);
            } else {
                info.setState(InformationPerso.Etat.DELETING);
                Log.d("TOUCHED", "DELETING " + clef);
            }

        }

        // For types that are not models, the same key is also passed to markTypeDeleting after the
        // toggle.
        if (!filter.isModel()) {
            InformationPersoRegistry.markTypeDeleting(calendarState, clef, filter.getTypeId());
        }


    }

    /**
     * Returns false when the day is already selected. A day past the month end clears the
     * selection and label.
     */
    private boolean setSelectedDay(int day) {
        // This early false keeps ACTION_MOVE from redrawing while the finger stays in the same
        // cell.
        if (day == selectedDay) {
            return false;
        }

        // The month is zero-based, as GregorianCalendar expects. For example, in April (30 days)
        // day 31 clears the selection.
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);

        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            selectedDay = 0;
            dateLabel = null;
            return true;
        }

        selectedDay = day;

        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        // The label includes the weekday; it becomes the dialog title and the empty-day toast
        // text.
        dateLabel = DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);

        return true;
    }

}
