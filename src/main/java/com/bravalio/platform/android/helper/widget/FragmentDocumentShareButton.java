/*
 * Styles a plain Button as the document share button for the game set in Constant.gameID. Games 93
 * and 97 share one square image and start hidden, game 127 uses a smaller image and starts
 * visible, and other games get an unstyled button. The layout params are FrameLayout params that
 * pin the button to the right edge, centred vertically.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentShareButton extends Button {
    private final Activity mActivity;

    public FragmentDocumentShareButton(Context context) {
        super(context);
        // The cast requires an Activity context, because the scaling helpers take an Activity.
        this.mActivity = (Activity) context;
        switch (Constant.gameID) {
            case 93:
            case 97: {
                setBackground(XinydPictureUtils.getDrawableFromResource(context, "mafia_document_share_btn"));
                // Both sides use getPXHeight, so the button stays square (105 by 105 scaled units)
                // whatever the screen's aspect ratio.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 105), XinydUtils.getPXHeight(mActivity, 105));
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 15), 0);
                setLayoutParams(lp);
                // For these games the button is built but kept GONE. It takes no space until other
                // code shows it.
                this.setVisibility(View.GONE);
                break;
            }
            case 127: {
                setBackground(XinydPictureUtils.getDrawableFromResource(context,
                        "grand_document_share_btn"));
                // Width and height both come from getPXHeight, giving a 59 by 52 shape with a
                // 50-unit gap from the right edge.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 59), XinydUtils.getPXHeight(mActivity, 52));
                lp.setMargins(0, 0, XinydUtils.getPXHeight(mActivity, 50), 0);
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                setLayoutParams(lp);
            }
        }
    }
}
