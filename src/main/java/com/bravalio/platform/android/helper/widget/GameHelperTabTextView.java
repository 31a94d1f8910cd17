/*
 * Tab label. Its fixed look is set once in initView, and its look for the selected or unselected
 * state is applied by managerTextView. Both methods switch on the shared game id. A caller updates
 * a tab by calling managerTextView with the selected flag and the label text, which sets colour,
 * background, text and size together. An id with no case leaves the view unchanged in both
 * methods.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helper.model.LineDrawable;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperTabTextView extends TextView {

    private Activity mActivity;

    public GameHelperTabTextView(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {

        // The base text size set here (16, 16, 14 and 18 sp by case) is the same size
        // managerTextView restores for labels of 15 characters or fewer.
        switch (Constant.gameID) {
            case 93:
            case 97: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXWidth(mActivity, 330), XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                setBackgroundColor(Color.TRANSPARENT);
                setGravity(Gravity.CENTER);
                break;
            }
            case 107: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXWidth(mActivity, 360), XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                setBackgroundColor(Color.TRANSPARENT);
                setGravity(Gravity.CENTER);
                break;
            }
            case 127: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXHeight(mActivity, 360), XinydUtils.getPXWidth(mActivity, 118));
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 14));
                setBackgroundColor(Color.TRANSPARENT);
                setGravity(Gravity.CENTER_HORIZONTAL);
                // The 10 dp top padding, combined with horizontal-only centring, puts the label a
                // fixed distance below the top edge instead of centring it vertically.
                setPadding(0, XinydUtils.dip2px(mActivity, 10), 0, 0);
                // Shadow with radius 1, offset 5 pixels right and 5 down, in black.
                setShadowLayer(1f, 5f, 5f, Color.BLACK);
                break;
            }
            case 128: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXHeight(mActivity, 360), XinydUtils.getPXWidth(mActivity, 118));
                setLayoutParams(params);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 18));
                setBackgroundColor(Color.TRANSPARENT);
                setGravity(Gravity.CENTER);
                break;
            }
        }
    }

    /**
     * Applies the selected or unselected look and sets the text. content must be non-null, because
     * its length is read after setText. In every case, a label longer than 15 characters drops to
     * 10 sp: a 16-character label renders at 10 sp, while a 15-character one keeps the base size
     * for its id. The size is set again on each call, so a short label after a long one gets its
     * base size back.
     */
    public void managerTextView(boolean isSelect, CharSequence content) {
        switch (Constant.gameID) {
            case 93:
            case 97: {
                setTextColor(isSelect?Color.BLACK:Color.GRAY);
                // The two states differ only in the value given to LineDrawable: 24 units when
                // selected and 9 when not, both through getPXWidth.
                setBackgroundDrawable(isSelect? new LineDrawable(mActivity, XinydUtils.getPXWidth(mActivity, 24)):new LineDrawable(mActivity, XinydUtils.getPXWidth(mActivity, 9)));
                setText(content);

                if (content.length() > 15) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 10));
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                }

                break;
            }
            case 107: {
                setTextColor(isSelect?Color.WHITE:Color.rgb(140,134,122));

                // The shadow is set again on every call, with the same values the title text uses
                // for this id.
                setShadowLayer(1f,5f,5f,Color.BLACK);
                // Each call looks up one of two drawables by resource name, depending on the
                // selected flag.
                setBackground(isSelect? XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_menu_selected"):XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_menu_unselected"));
                setText(content);

                if (content.length() > 15) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 10));
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                }

                break;
            }
            case 127: {
                setTextColor(isSelect?Color.WHITE:Color.rgb(163,163,163));
                // This case has no shadow here; the one from initView stays in place.
                setBackground(isSelect? XinydPictureUtils.getDrawableFromResource(mActivity, "menu_selected"):XinydPictureUtils.getDrawableFromResource(mActivity, "menu_unselected"));
                setText(content);

                if (content.length() > 15) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 10));
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 14));
                }
                break;
            }
            case 128: {
                setTextColor(isSelect?Color.rgb(108,67,50):Color.rgb(205,168,101));
                // Here the LineDrawable value is 8 dp when selected and 3 dp when not, converted
                // with dip2px instead of the screen scaling helpers.
                setBackground(new LineDrawable(mActivity, isSelect?XinydUtils.dip2px(mActivity, 8):XinydUtils.dip2px(mActivity, 3)));
                setText(content);

                if (content.length() > 15) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 10));
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 18));
                }
                break;
            }
        }
    }
}
