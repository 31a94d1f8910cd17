package com.bravalio.platform.android.helper.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Thin rule across the help center body, below the search bar.
 */
public class GameHelperLine extends View {

    public GameHelperLine(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 1)));
        setBackgroundColor(Color.rgb(170, 138, 95));
    }
}
