/*
 * Back button pinned to the top-left of a RelativeLayout parent, with size and background chosen
 * by Constant.gameID. Default params are built first. IDs 127 and 128 use them as they are, while
 * 93/97 and 107 replace them with their own. Any other ID sets neither params nor background.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperBackButton extends Button {

    private Activity mActivity;

    public GameHelperBackButton(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();

    }

    /*
     * UI 初始化
     */
    private void initView() {
        // The default is a getPXWidth(98) square with getPXHeight(10) of left margin and
        // getPXHeight(8) of top margin; only the 127 and 128 branches keep this object.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 98), XinydUtils.getPXWidth(mActivity, 98));
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.setMargins(XinydUtils.getPXHeight(mActivity, 10), XinydUtils.getPXHeight(mActivity, 8), 0, 0);
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) { // mafia
            int size = XinydUtils.getPXWidth(mActivity, 105);
            int margin = XinydUtils.getPXWidth(mActivity, 15);
            // New params replace the default: a 105-unit square with 15 units of margin on the
            // left and top, all through getPXWidth.
            rl = new RelativeLayout.LayoutParams(size, size);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl.setMargins(margin, margin, 0, 0);
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_back"));
        } else if (gameID == 107) {
            // A raw pixel size of 168 by 98 with no scaling call and no margins, so this button's
            // size does not follow the getPXWidth scaling used in the other branches.
            rl = new RelativeLayout.LayoutParams(168, 98);
            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_back"));
        } else if (gameID == 127) {
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_back"));
        } else if (gameID == 128) {
            setLayoutParams(rl);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_document_back"));
        }
    }

}
