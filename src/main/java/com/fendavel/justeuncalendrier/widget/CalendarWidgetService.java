/*
 * Supplies the remote list adapters: each bound column intent gets a WidgetViewsFactory built on
 * the application context.
 */
package com.fendavel.justeuncalendrier.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CalendarWidgetService extends RemoteViewsService {

	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent) {
		  return new WidgetViewsFactory(this.getApplicationContext(), intent);
	  }
}
