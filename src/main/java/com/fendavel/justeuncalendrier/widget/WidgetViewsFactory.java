/*
 * Renders one month of a widget column as a single bitmap list item. The constructor keeps the
 * widget id, pixel width and column index from the provider's intent. getViewAt reads the start
 * month the provider saved, offsets it by column - 1 months and recomputes the cell height from
 * settings. It then draws through MonthBitmapRenderer with the widget's CalendarState. Failures
 * are logged, and the views are returned without a bitmap.
 */
package com.fendavel.justeuncalendrier.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.calendarview.MonthBitmapRenderer;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.error.ExceptionLogger;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import java.util.Calendar;
import java.util.GregorianCalendar;

class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
  private Context context;
  /**
   * Column is 1-based and defaults to 1, which shows the start month itself.
   */
  private int column;
  private int widgetId;
  private int width;
  
  public WidgetViewsFactory(Context context, Intent intent) {
    this.context = context;
    
    this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    this.width = intent.getIntExtra("width", 0);
    intent.getIntExtra("height", 0);
    
    this.column = intent.getIntExtra("colonne", 1);
  }

  @Override
  public RemoteViews getViewAt(int position) {
    RemoteViews bitmapView = new RemoteViews(this.context.getPackageName(), R.layout.widget_imageview);
    
    try {
      int year = CalendarUtils.getWidgetValue(this.context, this.widgetId, "dateDebutYear");
      int month = CalendarUtils.getWidgetValue(this.context, this.widgetId, "dateDebutMonth");
      
      Calendar calendar;
      if (year != 0)
        calendar = new GregorianCalendar(year, month, 1);
      else
        calendar = new GregorianCalendar();
      
      // For example, a start month of 10 with column 3 adds 2 months and gives month 0 of the
      // following year.
      calendar.add(Calendar.MONTH, column - 1);
      
      if (!AppUtils.isDebug()) {
        HolidayMoonCache.getInstance(this.context.getResources());
      }
      
      float density=context.getResources().getDisplayMetrics().density;
      
      GlobalDataApplication application = (GlobalDataApplication)this.context.getApplicationContext();
      CalendarState etat = application.getCalendarState(this.widgetId);
      // The height is recomputed here rather than read from the height extra. The cast truncates
      // twice: 1.8 at density 1.5 becomes 1, then 46.5 becomes 46.
      float cellHeight = CalendarUtils.getSettingsPreferences(this.context, this.widgetId).getFloat("pref_height_cellule_perso", this.context.getResources().getInteger(R.integer.heightCelluleDefault));
      // Cell height is truncated to whole units before scaling
      int hauteurCellule = (int)((int) cellHeight * 31 * density);
      
      Paint paint = new Paint();
      TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
      
      // The width extra is filled by the provider from etat.getColumnWidth(); it is 0 if the extra is
      // absent.
      Bitmap bitmap = MonthBitmapRenderer.renderMonth(this.context, this.width, hauteurCellule, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
              false, 0, true, true, this.widgetId, etat, paint, textPaint);
                  
      if (bitmap != null) {
        bitmapView.setImageViewBitmap(R.id.widgetImageView, bitmap);
      }
      
      bitmapView.showNext(R.id.widgetViewFlipper);
    }
    catch(Exception e) {                
    	ExceptionLogger.logException(this.context, e);
    }
    return bitmapView;
  }

  @Override
  public int getCount() {
    // Each column list holds a single row, the whole month image.
    return 1;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null lets the host show its default loading view.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public void onCreate() {
  }

  /**
   * Nothing is cached between calls, since getViewAt recomputes everything each time.
   */
  @Override
  public void onDataSetChanged() {
  }

  @Override
  public void onDestroy() {
  }
}
