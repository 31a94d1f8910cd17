/*
 * Turns a list of Document search results into list rows that look the same as menu rows. Each row
 * is built from the same row widgets as the menu list, and its text and hot icon get the ids the
 * icon views position against. Tapping a row passes that document to the hosting
 * GameHelperDocumentActivity, which loads it.
 */
package com.bravalio.platform.android.helper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravalio.platform.android.helper.Document;
import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterArrowImageView;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterHotImageView;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterMainLayout;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterNewImageView;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterTextView;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * These must equal FragmentMenuAdapter's values, because the hot and new icon views place
	 * themselves with RIGHT_OF 1 and RIGHT_OF 2.
	 */
	public static final int TEXTVIEW_ID=1;
	public static final int IMAGEVIEW_HOT_ID=2;
	
	private ArrayList<Document> mDocumentList=null;
	private Activity mActivity=null;
	
	public SearchResultAdapter(Activity activity,ArrayList<Document> docList) {
		super();
		this.mActivity=activity;
		mDocumentList=docList;
	}

	@Override
	public int getCount() {
		// The list is read live and not copied, so changes to the caller's list show up on the
		// next notify or redraw.
		return mDocumentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed through the adapter. Each row carries its own click
		// listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built for each position, and convertView is not reused.
		try {
			final DocumentObject object = mDocumentList.get(position);
			
			MenuAdapterMainLayout layout=new MenuAdapterMainLayout(mActivity);
			MenuAdapterTextView textView=new MenuAdapterTextView(mActivity);
			textView.setText(object.getTitle());
			textView.setId(TEXTVIEW_ID);
			
			MenuAdapterHotImageView imageHotView=new MenuAdapterHotImageView(mActivity);
			imageHotView.setId(IMAGEVIEW_HOT_ID);
			if(!object.getIsHot()){
				imageHotView.setVisibility(View.GONE);
			}
			
			MenuAdapterNewImageView imageNewView=new MenuAdapterNewImageView(mActivity);
			if(!object.getIsNew()){
				imageNewView.setVisibility(View.GONE);
			}
			
			
			MenuAdapterArrowImageView imageArrowView=new MenuAdapterArrowImageView(mActivity);
			
			// The activity passed in must be a GameHelperDocumentActivity. The cast runs when the
			// row is clicked, outside the try block.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					XinydUtils.logE("click:"+object.getTitle()+",class:"+object.getClass());
					((GameHelperDocumentActivity)mActivity).loadDocumentObject(object);
				}
			});
			
			layout.addView(textView);
			layout.addView(imageHotView);
			layout.addView(imageNewView);
			layout.addView(imageArrowView);
			
			return layout;
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
