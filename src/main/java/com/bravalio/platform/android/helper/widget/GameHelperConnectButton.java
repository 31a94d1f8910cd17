/*
 * Button in the top-right of a RelativeLayout parent, labelled from the document_connect_us
 * message and shown only when Constant.gameID is 128. IDs 93, 97, 107 and 127 hide it with GONE,
 * so it takes no space. Any other ID leaves an unstyled, visible Button.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperConnectButton extends Button {

    private Activity mActivity;

    public GameHelperConnectButton(Context context) {
        super(context);

        this.mActivity = (Activity) context;

        initView();
    }

    /*
     * UI 初始化
     */
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97 || gameID == 107 || gameID == 127) {
            setVisibility(GONE);
        } else if (gameID == 128) {
            // Width is getPXHeight(204) and height is getPXWidth(92), with a getPXHeight(11) top
            // margin and a getPXHeight(10) right margin, mirroring the back button's small inset
            // from the opposite corner.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 204), XinydUtils.getPXWidth(mActivity, 92));
            rl.setMargins(0, XinydUtils.getPXHeight(mActivity, 11), XinydUtils.getPXHeight(mActivity, 10), 0);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            setLayoutParams(rl);

            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_connect_btn_bg"));
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 14f));
            setText(XinydUtils.getMessage("document_connect_us"));
            setPadding(0, 0, 0, 0);
            // This is equivalent to Gravity.CENTER; with the padding zeroed, the label centres
            // within the whole drawable.
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

}
