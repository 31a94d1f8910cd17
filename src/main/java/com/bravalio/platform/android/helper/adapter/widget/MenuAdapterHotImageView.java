/*
 * Badge icon for rows flagged hot. When Constant.gameID is 128 it is sized, placed just after the
 * title text and given its image, and otherwise it is left unstyled.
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

public class MenuAdapterHotImageView extends ImageView{

	private Activity mActivity=null;
	
	@SuppressLint("NewApi")
	public MenuAdapterHotImageView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		mActivity=(Activity) context;
		initView();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		if(Constant.gameID==128){
			// Width is scaled with getPXHeight from 112 and height with getPXWidth from 55.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 112), XinydUtils.getPXWidth(mActivity, 55));
			// placed right of the title text view (id 1)
			params.addRule(RelativeLayout.RIGHT_OF,1);
			// The left margin leaves a gap after the title, and the top margin sets the icon's
			// vertical position in the row.
			params.setMargins(XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXWidth(mActivity, 30)
					, 0, 0);
			setLayoutParams(params);
			setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_hot_icon"));
		}
	}
	
}
