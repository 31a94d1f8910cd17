/*
 * Root vertical container for the document screen. It always fills its parent and centres its
 * children whatever the game ID; only when Constant.gameID is 128 does it add a background
 * drawable loaded by resource name.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class FragmentDocumentMainLayout extends LinearLayout {
    private Activity mActivity;

    public FragmentDocumentMainLayout(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();
    }

    // ui 初始化
    private void initView() {
        // Plain ViewGroup params rather than the LinearLayout params the child views use, so no
        // particular parent type is assumed.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        if (Constant.gameID == 128) {
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity,"bella_villa_document_main_bg"));
        }
    }
}
