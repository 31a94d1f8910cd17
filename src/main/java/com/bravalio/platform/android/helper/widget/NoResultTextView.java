/*
 * Message shown in place of search results when nothing matches. Only game 127 gets its text,
 * colour and size. The view starts hidden in every case, so it appears only when other code makes
 * it visible.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class NoResultTextView extends TextView {
    private Context mContext;

    public NoResultTextView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        if (Constant.gameID == 127) {
            setText(XinydUtils.getMessage("grand_document_no_search_result"));
            setTextColor(0xffF7C894);
            // The stored context is cast to Activity only here, for the scaling helper. Under game
            // 127 a non-Activity context throws ClassCastException.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight((Activity) mContext,38));
            setGravity(Gravity.CENTER);
            // It starts GONE even when styled, so an empty list does not show the message before
            // any search has run.
            setVisibility(View.GONE);
            // Matching the parent in both directions lets the centred text sit in the middle of
            // the area the results would fill.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setLayoutParams(lp);
        } else {
            this.setVisibility(View.GONE);
        }
    }
}
