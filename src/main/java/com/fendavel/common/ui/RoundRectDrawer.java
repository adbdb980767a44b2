/*
 * Draws a rounded rectangle with one radius for all four corners: on Lollipop and later through
 * Canvas.drawRoundRect, on older versions by filling a path built corner by corner. The RectF
 * overload just forwards its edges to the coordinate overload.
 */
package com.fendavel.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

public class RoundRectDrawer {

	/**
	 * Negative radii clamp to zero. Each corner curve spans the radius along each edge, so radius
	 * 20 bends 20 px from the corner, as Canvas.drawRoundRect does.
	 */
	private static Path buildRoundRectPath(RectF rect, float xRadiusTL, float xRadiusTR, float xRadiusBR, float xRadiusBL) {
		xRadiusTL = (xRadiusTL < 0) ? 0 : xRadiusTL;
		xRadiusTR = (xRadiusTR < 0) ? 0 : xRadiusTR;
		xRadiusBL = (xRadiusBL < 0) ? 0 : xRadiusBL;
		xRadiusBR = (xRadiusBR < 0) ? 0 : xRadiusBR;
		
		Path roundRect = new Path();
				
		// The path starts where the top-left curve ends and runs clockwise: top edge, top-right
		// curve, right edge and so on, each corner a quadratic curve whose control point is the
		// corner itself.
		roundRect.moveTo(rect.left + xRadiusTL, rect.top);
		roundRect.lineTo(rect.right - xRadiusTR, rect.top);
		roundRect.quadTo(rect.right, rect.top, rect.right, rect.top + xRadiusTR);
		roundRect.lineTo(rect.right, rect.bottom - xRadiusBR);
		roundRect.quadTo(rect.right, rect.bottom, rect.right - xRadiusBR, rect.bottom);
		roundRect.lineTo(rect.left + xRadiusBL, rect.bottom);
		roundRect.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - xRadiusBL);
		roundRect.lineTo(rect.left, rect.top + xRadiusTL);
		roundRect.quadTo(rect.left, rect.top, rect.left + xRadiusTL, rect.top);
		// close() joins the last curve end back to the start point so the paint fills one closed
		// shape.
		roundRect.close();
		
		return roundRect;
	}
	
	public static void drawRoundRect(Canvas canvas, float left, float top, float right, float bottom, float radius, Paint paint) {
		// The overload taking four edge floats exists only from API 21, hence the version check;
		// older devices get quadratic corners rather than exact arcs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			canvas.drawRoundRect(left, top, right, bottom, radius, radius, paint);
		else
			canvas.drawPath(buildRoundRectPath(new RectF(left, top, right, bottom), radius, radius, radius, radius), paint);		
	}

	public static void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
		drawRoundRect(canvas, rect.left, rect.top, rect.right, rect.bottom, radius, paint);	
	}
}
