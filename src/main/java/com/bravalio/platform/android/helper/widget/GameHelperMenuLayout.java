/*
 * Menu container that fills its parent for the five listed game ids; any other id keeps its
 * default params. The id is read once, from the constructor.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;

public class GameHelperMenuLayout extends LinearLayout {

    private Activity mActivity;

    public GameHelperMenuLayout(Context context) {
        super(context);

        // Construction fails with ClassCastException unless the context is an Activity.
        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97 || gameID == 107 || gameID == 127 || gameID == 128) {
            setLayoutParams(params);
        }
    }
}
