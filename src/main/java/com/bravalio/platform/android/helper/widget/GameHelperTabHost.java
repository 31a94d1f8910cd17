/*
 * Tab strip built on FragmentTabHost, with its size and background chosen by game id. Whatever the
 * id, initView ends by setting it GONE, so the strip starts hidden until a caller changes its
 * visibility. Its LinearLayout params take effect inside a LinearLayout parent, and the context
 * must be an Activity.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTabHost;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperTabHost extends FragmentTabHost {

    private Activity mActivity;

    public GameHelperTabHost(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                // Width 990 and height 135 both come from getPXWidth, while 107 and 127 stretch to
                // the parent's width instead.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXWidth(mActivity, 990), XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            }
            case 107: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                // The background drawable is looked up by resource name.
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_title_tab_host_background"));
                break;
            }
            case 127: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 118));
                setLayoutParams(params);
                setBackgroundColor(Color.rgb(38, 38, 38));
                break;
            }
            case 128: {
                // The width uses getPXHeight and the height uses getPXWidth, as in the search row
                // for this id.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1060), XinydUtils.getPXWidth(mActivity, 118));
                setLayoutParams(params);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            }
        }

        // Because this sits after the switch, it also applies to ids that have no case.
        setVisibility(View.GONE);
    }
}
