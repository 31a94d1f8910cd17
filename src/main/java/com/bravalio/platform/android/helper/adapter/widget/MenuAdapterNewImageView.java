/*
 * Badge icon for rows flagged new. When Constant.gameID is 128 it is sized, placed just after the
 * hot icon and given its image, and otherwise it is left unstyled.
 */
package com.bravalio.platform.android.helper.adapter.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class MenuAdapterNewImageView extends ImageView{

	private Activity mActivity=null;
	
	@SuppressLint("NewApi")
	public MenuAdapterNewImageView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		mActivity=(Activity) context;
		initView();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		if(Constant.gameID==128){
			// Same size as the hot icon: width scaled with getPXHeight from 112, height with
			// getPXWidth from 55.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 112), XinydUtils.getPXWidth(mActivity, 55));
			// placed right of the hot icon (id 2)
			params.addRule(RelativeLayout.RIGHT_OF,2);
			// Margins match the hot icon's margins, so the two badges sit in line.
			params.setMargins(XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXWidth(mActivity, 30)
					, 0, 0);
			setLayoutParams(params);
			setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_new_icon"));
		}
	}
	
}
