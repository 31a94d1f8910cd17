/*
 * A full-screen RelativeLayout whose background is chosen once, at construction, from the global
 * Constant.gameID. A few ids get a fixed colour or a drawable resource, and every other id gets
 * the RGB colour 72,65,56.
 */
package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class GameImageMainLayout extends RelativeLayout {
    public GameImageMainLayout(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The background is picked only here, so a later change to Constant.gameID does not
        // restyle an existing layout. The values are ARGB: 0x7F000000 is about half-transparent
        // black and 0xCC000000 is about 80% opaque black.
        switch (Constant.gameID){
            case 127:
                this.setBackgroundColor(0xFFA0917D);
                break;
            case 134:
                // The drawable is resolved through Constant.activity, so that field must be set
                // before this layout is built.
                this.setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity,"bg_upload_image"));
                break;
            case 136:
                this.setBackgroundColor(0xFF000000);
                break;
            case 137:
                this.setBackgroundColor(0x7F000000);
                break;
            case 138:
                this.setBackgroundColor(0xCC000000);
                break;
            default:
                this.setBackgroundColor(Color.rgb(72, 65, 56));
                break;
        }
    }
}
