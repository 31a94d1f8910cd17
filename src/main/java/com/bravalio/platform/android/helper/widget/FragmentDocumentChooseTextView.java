/*
 * Label for the document screen's choice prompt. It only gets text, colour and size when
 * Constant.gameID is 128; for every other ID it stays an empty default TextView.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentChooseTextView extends TextView {
    private Activity mActivity;

    public FragmentDocumentChooseTextView(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 128) {
            // These are LinearLayout params, so a LinearLayout parent is expected; the text comes
            // from a message key rather than a literal.
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setText(XinydUtils.getMessage("document_choose_textview"));
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20f));
        }
    }
}
