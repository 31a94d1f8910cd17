/*
 * List view for the help menu or its search results, configured from Constant.gameID. The
 * isSearchListView flag only matters for ID 128, where it drops the left margin. The other
 * branches set divider, selector and scrollbar options, and any other ID keeps ListView defaults.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentMenuListView extends ListView {
    private Context mContext;
    private Activity mActivity;

    private boolean mIsSearchListView;

    public FragmentMenuListView(Context context, boolean isSearchListView) {
        super(context);

        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mIsSearchListView = isSearchListView;

        initView();
    }

    // ui 初始化
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) { // mafia
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else if (gameID == 107) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setDivider(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_menu_list_line_drawable"));
            // The divider drawable is loaded by resource name and drawn 2 px tall between rows.
            setDividerHeight(2);
        } else if (gameID == 127) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setVerticalScrollBarEnabled(false);
            setSelector(new ColorDrawable(Color.TRANSPARENT));
            // 00000000 is an octal literal equal to 0, the value of Color.TRANSPARENT, so the
            // cache colour hint is transparent. The transparent selector above hides the press
            // highlight.
            setCacheColorHint(00000000);
        } else if (gameID == 128) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), LinearLayout.LayoutParams.MATCH_PARENT);
            // 搜索列表不加左边距
            if (!mIsSearchListView) {
                // Main menu lists are inset by getPXHeight(38) on the left, the same inset as the
                // 128 content text; search lists sit flush.
                ll.setMargins(XinydUtils.getPXHeight(mActivity, 38), 0, 0, 0);
            }

            setLayoutParams(ll);
            setVerticalScrollBarEnabled(false);
            setSelector(new ColorDrawable(Color.TRANSPARENT));
            setCacheColorHint(00000000);
            setDivider(new ColorDrawable(Color.rgb(170, 138, 95)));
            setDividerHeight(2);

            // A ViewStub header takes no visible space, but headers count in ListView positions.
            // Item click positions are therefore shifted by one, and a divider is drawn above the
            // first real item.
            addHeaderView(new ViewStub(mActivity));
        }
    }
}
