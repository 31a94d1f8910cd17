/*
 * Vertical body container placed under the title row in a RelativeLayout, filling the parent and
 * centring its children horizontally. IDs 93, 97, 107, 127 and 128 all get the same params,
 * orientation and gravity. Only 93/97 and 107 add a background drawable, and only 93/97 adds
 * padding. Other IDs set nothing, so the BELOW rule is never applied for them.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperBodyLayout extends LinearLayout {

    private Activity mActivity;

    public GameHelperBodyLayout(Context context) {
        super(context);

        this.mActivity = (Activity) context;

        initView();
    }


    /*
     * UI 初始化
     */
    private void initView() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placed below the title layout (both help screens give it this id). Without that sibling
        // in the same RelativeLayout the rule has no effect and the body starts at the top.
        rl.addRule(RelativeLayout.BELOW, GameHelperDocumentActivity.TITLELAYOUT_ID);
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) { // mafia
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_background"));
            int m = XinydUtils.getPXWidth(mActivity, 45);
            // Padding of getPXWidth(45) goes on the left, right and bottom; the top stays 0, so
            // the body starts right at the title row.
            setPadding(m, 0, m, m);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (gameID == 107) {
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stonage_document_background"));
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (gameID == 127) {
            // IDs 127 and 128 set no background, so whatever the parent draws shows through.
            setLayoutParams(rl);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (gameID == 128) {
            setLayoutParams(rl);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

}
