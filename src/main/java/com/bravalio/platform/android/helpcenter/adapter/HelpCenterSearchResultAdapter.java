/*
 * Adapter that turns a list of help center entries into rows showing a title and an arrow;
 * clicking a row calls loadDocumentObject on the activity given at construction, so that activity
 * must be a GameHelpCenterActivity.
 */
package com.bravalio.platform.android.helpcenter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravalio.platform.android.helpcenter.GameHelpCenterActivity;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterArrowImageView;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterMainLayout;
import com.bravalio.platform.android.helper.adapter.widget.MenuAdapterTextView;

import java.util.ArrayList;

/**
 * Lists help center entries (search hits or a menu's entries), one row each, built like the FAQ's
 * rows; tapping a row opens that entry in the hosting GameHelpCenterActivity.
 */
public class HelpCenterSearchResultAdapter extends BaseAdapter {
    private final Activity mActivity;
    /**
     * Held as given; changes to the list show only after the adapter is notified.
     */
    private final ArrayList<HelpDocument> mDocumentList;

    public HelpCenterSearchResultAdapter(Activity activity, ArrayList<HelpDocument> docList) {
        this.mActivity = activity;
        this.mDocumentList = docList;
    }

    @Override
    public int getCount() {
        return mDocumentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDocumentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ids are the positions, so they do not identify an entry once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HelpDocument document = mDocumentList.get(position);
        // Each call builds a new row from the entry at position, so no view state carries over
        // between rows.
        MenuAdapterMainLayout layout = new MenuAdapterMainLayout(mActivity);
        MenuAdapterTextView textView = new MenuAdapterTextView(mActivity);
        textView.setText(document.getTitle());
        layout.addView(textView);
        layout.addView(new MenuAdapterArrowImageView(mActivity));
        // The entry is captured for each row, so a click opens the entry that row was built for.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameHelpCenterActivity) mActivity).loadDocumentObject(document);
            }
        });
        return layout;
    }
}
