/*
 * Title line for the document search area. Only game 127 shows it: an orange label from the
 * "document_search_title" message with padding and a start-aligned position. Every other game
 * hides it.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchTitleTextView extends TextView {
    private Activity mActivity;
    /**
     * Held as a field but only assigned and used inside initView. It stays null for games other
     * than 127.
     */
    private LinearLayout.LayoutParams lp;

    public GameHelperSearchTitleTextView(Context context) {
        super(context);
        this.mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        switch (Constant.gameID) {
            case 127: {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                // Padding is asymmetric: 26 units above and 20 below, with 22 on each side, all
                // scaled through getPXHeight.
                this.setPadding(XinydUtils.getPXHeight(mActivity, 22), XinydUtils.getPXHeight(mActivity, 26),
                        XinydUtils.getPXHeight(mActivity, 22), XinydUtils.getPXHeight(mActivity, 20));
                setLayoutParams(lp);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 34));
                setText(XinydUtils.getMessage("document_search_title"));
                setTextColor(0xffE8951E);
                setGravity(Gravity.START);
                break;
            }
            default:
                // Hidden views keep their place in the parent but take no space, so callers can
                // add this view for any game.
                this.setVisibility(View.GONE);
                break;
        }
    }
}
