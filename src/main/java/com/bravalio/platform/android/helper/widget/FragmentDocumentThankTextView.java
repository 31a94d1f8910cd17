/*
 * Outlined text label: onDraw paints the same text twice, first thick in the outer colour and then
 * thin in the inner colour on top, which leaves an outline. The colour is swapped between passes
 * through TextView's private current-colour field via reflection, because TextView applies that
 * field to its paint when it draws. Text and size are set only when Constant.gameID is 128, but
 * the outline drawing runs for every ID.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

import java.lang.reflect.Field;

public class FragmentDocumentThankTextView extends TextView {
    private Activity mActivity;

    private boolean mDrawSideLine;

    private int mInnerColor;
    private int mOuterColor;

    /**
     * This is the TextView's own paint, so the stroke and style changes in onDraw are what
     * super.onDraw draws with. It is read after super(context) has built the view.
     */
    private TextPaint mTextPaint = this.getPaint();

    public FragmentDocumentThankTextView(Context context, int outerColor, int innerColor) {
        super(context);
        this.mDrawSideLine = true;
        this.mInnerColor = innerColor;
        this.mOuterColor = outerColor;

        this.mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        if (Constant.gameID == 128) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setText(XinydUtils.getMessage("document_thank_textview"));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 描边
        if (this.mDrawSideLine) {
            // First pass: outer colour with a 5 px stroke and fake bold, which makes each glyph
            // wider than its fill alone.
            setTextColorUseReflection(this.mOuterColor);
            mTextPaint.setStrokeWidth(5);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setFakeBoldText(true);
            super.onDraw(canvas);

            // Stroke width and fake bold are reset so the final super.onDraw draws the
            // normal-weight glyph in the inner colour over the outline.
            setTextColorUseReflection(this.mInnerColor);
            mTextPaint.setStrokeWidth(0);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setFakeBoldText(false);
        }

        // 文字
        super.onDraw(canvas);
    }

    // 使用反射更改画笔颜色
    private void setTextColorUseReflection(int color) {

        try {
            // If the field lookup or write fails, the stack trace is printed and the paint colour
            // below is still set.
            Field textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }

        mTextPaint.setColor(color);
    }

    /**
     * 设置颜色
     */
    public void setColor(int outerColor, int innerColor) {
        // Only stores the two colours; they take effect the next time onDraw runs.
        this.mOuterColor = outerColor;
        this.mInnerColor = innerColor;
    }
}
