/*
 * Builds the tappable search button for the help screen as a FrameLayout whose content depends on
 * Constant.gameID. Game 134 centres an icon and bold-shadowed label on a background image. Game
 * 127 and games 93/97 each fill the frame with a single centred label on their own button image.
 * Any other game hides the button. The label always comes from the "document_search" message, and
 * all sizes are scaled through XinydUtils, so the context must be an Activity.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchButton extends FrameLayout {
    private Activity mActivity;

    public GameHelperSearchButton(Context context) {
        super(context);
        this.mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        switch (Constant.gameID) {
            case 134: {
                FrameLayout.LayoutParams flp = null;
                LinearLayout.LayoutParams llp = null;

                // The frame itself gets the 270 by 96 size here. Under game 134 the background
                // image stretches to it, and the inner row is centred on top.
                flp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 270), XinydUtils.getPXHeight(mActivity, 96));
                setLayoutParams(flp);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "btn_normal_mid_280"));

                ImageView icon = new ImageView(mActivity);
                llp = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 39), XinydUtils.getPXHeight(mActivity, 49));
                // The 12-unit right margin is the gap between the icon and the label in the inner
                // row.
                llp.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 12), 0);
                icon.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_search_btn"));
                icon.setLayoutParams(llp);

                TextView textView = new TextView(mActivity);
                // The same llp variable is given a new params object here, so the icon keeps its
                // own fixed size.
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(llp);
                textView.setText(XinydUtils.getMessage("document_search"));
                textView.setHintTextColor(0xff232A2B);
                textView.setTextColor(0xffB2C8CC);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 34));
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(null, Typeface.BOLD);
                // The shadow has a 1.6px blur, shifted 3px down, in near-black.
                textView.setShadowLayer(1.6f, 0, 3, 0xff1F1F1F);
                // The asset font applied last replaces the bold default typeface set two lines
                // above, so only the font from fonts/font_m_1.otf is in effect.
                textView.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/font_m_1.otf"));

                // A wrap-content horizontal row is centred in the frame. Icon and text are
                // therefore centred together as one unit rather than each on its own.
                LinearLayout ll = new LinearLayout(mActivity);
                flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.CENTER;
                ll.setGravity(Gravity.CENTER);
                ll.setLayoutParams(flp);
                ll.addView(icon);
                ll.addView(textView);

                addView(ll);
                break;
            }
            case 127: {
                TextView textView = new TextView(mActivity);
                // Here the frame itself has no fixed size. The TextView carries the 194 by 64 size
                // and the background image, and the frame wraps it.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 194), XinydUtils.getPXWidth(mActivity, 64));
                textView.setPadding(0, 0, 0, 0);
                textView.setLayoutParams(lp);
                textView.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_document_search_btn"));
                textView.setText(XinydUtils.getMessage("document_search"));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 36));
                textView.setShadowLayer(1, 5, 5, 0xFF000000);
                addView(textView);
                break;
            }
            case 93:
            case 97: {
                TextView textView = new TextView(mActivity);
                // Games 93 and 97 use a larger 230 by 100 button. They set no custom text size or
                // shadow, so the label uses the TextView defaults.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 230),
                        XinydUtils.getPXWidth(mActivity, 100));
                textView.setPadding(0, 0, 0, 0);
                textView.setLayoutParams(lp);
                textView.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_search_btn"));
                textView.setText(XinydUtils.getMessage("document_search"));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                addView(textView);
                break;
            }
            default:
                // For games without a search button the view stays in the hierarchy but takes no
                // space.
                this.setVisibility(View.GONE);
                break;
        }
    }
}
