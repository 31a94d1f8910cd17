/*
 * Horizontal container for a document title row, laid out once from Constant.gameID. IDs 93, 97
 * and 107 only get full-width, wrap-height params. ID 127 adds a named background, vertical
 * centring and 10 px of bottom padding. ID 128 gets a fixed width with equal top and bottom
 * margins. Other IDs set nothing.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentTitleLayout extends LinearLayout {
    private Activity mActivity;

    public FragmentDocumentTitleLayout(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();

    }

    // ui 初始化
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97 || gameID == 107) { // mafia || stoneage
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (gameID == 127) {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_content_title_background"));
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(0, 0, 0, 10);
        } else  if (gameID == 128) {
            // Width is getPXHeight(1004), the same value as the 128 content text and menu list,
            // and the top and bottom margins are both getPXWidth(38).
            LayoutParams ll = new LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), LayoutParams.WRAP_CONTENT);
            ll.setMargins(0, XinydUtils.getPXWidth(mActivity, 38), 0, XinydUtils.getPXWidth(mActivity, 38));
            setLayoutParams(ll);

            setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
