/*
 * Arrow icon placed at the right edge of a menu row. It is styled only when Constant.gameID is
 * 128, and otherwise stays a plain ImageView with no image.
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

public class MenuAdapterArrowImageView extends ImageView{

	private Activity mActivity=null;
	
	@SuppressLint("NewApi")
	public MenuAdapterArrowImageView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		this.mActivity=(Activity) context;
		initView();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		if(Constant.gameID==128){
			// Width is scaled with getPXHeight from 20 and height with getPXWidth from 35. The
			// rules pin the icon to the row's right edge and centre it vertically.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 20), XinydUtils.getPXWidth(mActivity, 35));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			setLayoutParams(params);
			setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_document_list_arrow"));
		}
	}

}
