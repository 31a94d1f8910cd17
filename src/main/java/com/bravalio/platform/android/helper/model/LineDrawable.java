/*
 * Draws a solid strip of fixed pixel height flush with the bottom edge of whatever bounds the host
 * view assigns, in one fixed colour; alpha and colour filter go straight to the Paint, so the
 * strip fades or tints along with the drawable.
 */
package com.bravalio.platform.android.helper.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Tab underline: a line of the given height in pixels along the bottom of the bounds.
 */
public class LineDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final int lineHeight;

    public LineDrawable(Activity activity, int lineHeight) {
        this.lineHeight = lineHeight;
        paint.setColor(Color.rgb(170, 138, 95));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The top edge is bottom minus lineHeight: with bounds 0 to 48 and lineHeight 4 the strip
        // covers y 44 to 48, and a lineHeight of 0 draws nothing.
        canvas.drawRect(bounds.left, bounds.bottom - lineHeight, bounds.right, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because setAlpha can make the strip partly see-through and the area above it
        // is never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
