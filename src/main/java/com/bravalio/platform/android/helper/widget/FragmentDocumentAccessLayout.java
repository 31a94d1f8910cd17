/*
 * Row container for the document screen's access area, styled once in the constructor from
 * Constant.gameID. IDs 93, 97, 107 and 127 hide it with GONE so it takes no space. ID 128 turns it
 * into a fixed-height, centred, coloured strip. Any other ID leaves it a plain LinearLayout.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentAccessLayout extends LinearLayout {
    private Activity mActivity;

    public FragmentDocumentAccessLayout(@NonNull Context context) {
        super(context);

        // The context must be an Activity, or the cast throws ClassCastException; the Activity is
        // what the XinydUtils sizing calls receive.
        this.mActivity = (Activity) context;
        initView();
    }

    // ui 初始化
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97 || gameID == 107 || gameID == 127) {
            setVisibility(GONE);
        } else if (gameID == 128) {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 150));
            // Height is getPXWidth(150), with getPXWidth(400) of space above and getPXWidth(150)
            // below; the two sides stay at 0.
            ll.setMargins(0, XinydUtils.getPXWidth(mActivity, 400), 0, XinydUtils.getPXWidth(mActivity, 150));
            setLayoutParams(ll);

            setBackgroundColor(Color.rgb(227, 195, 133));
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }
}
