/*
 * Crop view for one picture: setBitmap places the frame, onTouchEvent moves it, onDraw paints the
 * picture unscaled in the centre with everything outside the frame shaded, and getCropedImage cuts
 * out the framed pixels. Because the picture is drawn at its own size, a finger movement of some
 * view pixels moves the frame by the same number of bitmap pixels.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture centred in the view with a crop frame over it; dragging moves the frame. The
 * frame is the largest centred square when square is set, else the whole picture.
 */
public class MyCropView extends View {
    private final boolean mSquare;
    private final Paint mShade = new Paint();
    private final Paint mLine = new Paint();
    private Bitmap mBitmap;
    /** The crop frame, in the bitmap's own pixels. */
    private final Rect mFrame = new Rect();
    private float mLastX, mLastY;

    public MyCropView(Activity activity, boolean square) {
        super(activity);
        mSquare = square;
        mShade.setColor(0x99000000);
        mLine.setColor(Color.WHITE);
        mLine.setStyle(Paint.Style.STROKE);
        mLine.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int side = Math.min(w, h);
        if (mSquare) {
            // Example: a 400x300 picture gives side 300 and the frame (50,0,350,300).
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        } else {
            mFrame.set(0, 0, w, h);
        }
        invalidate();
    }

    /** The part of the picture inside the frame; null before a picture is set. */
    public Bitmap getCropedImage() {
        if (mBitmap == null || mFrame.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, mFrame.left, mFrame.top, mFrame.width(), mFrame.height());
    }

    /**
     * Offset that centres the picture horizontally; it is negative when the picture is wider than
     * the view, which leaves the picture's edges off screen.
     */
    private float left() {
        return (getWidth() - mBitmap.getWidth()) / 2f;
    }

    private float top() {
        return (getHeight() - mBitmap.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        float x = left(), y = top();
        canvas.drawBitmap(mBitmap, x, y, null);
        float l = x + mFrame.left, t = y + mFrame.top, r = x + mFrame.right, b = y + mFrame.bottom;
        // Four bands shade everything outside the frame: full-width strips above and below it,
        // then left and right strips spanning only the frame's height, so no area is shaded twice.
        canvas.drawRect(x, y, x + mBitmap.getWidth(), t, mShade);
        canvas.drawRect(x, b, x + mBitmap.getWidth(), y + mBitmap.getHeight(), mShade);
        canvas.drawRect(x, t, l, b, mShade);
        canvas.drawRect(r, t, x + mBitmap.getWidth(), b, mShade);
        canvas.drawRect(l, t, r, b, mLine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (event.getX() - mLastX), dy = (int) (event.getY() - mLastY);
            // Clamping keeps the frame inside the picture: with the 400x300 example, a drag of +80
            // becomes min(80, 400-350)=50, and any vertical drag becomes 0 because the frame
            // already fills the height.
            dx = Math.max(-mFrame.left, Math.min(dx, mBitmap.getWidth() - mFrame.right));
            dy = Math.max(-mFrame.top, Math.min(dy, mBitmap.getHeight() - mFrame.bottom));
            mFrame.offset(dx, dy);
            invalidate();
        }
        // The last position is stored on every event, including the down event, so each move is
        // measured from the previous touch point.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
