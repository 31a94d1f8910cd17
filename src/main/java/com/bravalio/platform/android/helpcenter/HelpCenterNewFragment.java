/*
 * Builds the view for one help center entry when the fragment creates its view: a menu becomes a
 * list whose rows open their entries through HelpCenterSearchResultAdapter, and any other entry
 * becomes a fixed title above scrollable content.
 */
package com.bravalio.platform.android.helpcenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravalio.platform.android.helpcenter.adapter.HelpCenterSearchResultAdapter;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helper.widget.FragmentDocumentContentTextView;
import com.bravalio.platform.android.helper.widget.FragmentDocumentMainLayout;
import com.bravalio.platform.android.helper.widget.FragmentDocumentTitleLayout;
import com.bravalio.platform.android.helper.widget.FragmentDocumentTitleTextView;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;

/**
 * Shows one help center entry: a menu as a list of its entries, an article as its title and
 * content. Without an entry (a tab host's placeholder) it shows nothing.
 */
public class HelpCenterNewFragment extends Fragment {
    HelpDocument object;

    /**
     * Used when the framework recreates the fragment; object then stays null and onCreateView
     * returns no view.
     */
    public HelpCenterNewFragment() {
    }

    public HelpCenterNewFragment(HelpDocument object) {
        this.object = object;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (object == null) {
            return null;
        }
        Activity activity = getActivity();
        // A menu is checked first, so an entry that holds both a menu and an article is shown as a
        // menu.
        if (object.isMenu()) {
            ListView listView = new FragmentMenuListView(activity, false);
            listView.setAdapter(new HelpCenterSearchResultAdapter(activity, object.getMenu().getMenuList()));
            return listView;
        }
        LinearLayout mainLayout = new FragmentDocumentMainLayout(activity);
        LinearLayout titleLayout = new FragmentDocumentTitleLayout(activity);
        TextView titleTextView = new FragmentDocumentTitleTextView(activity);
        titleTextView.setText(object.getTitle());
        titleLayout.addView(titleTextView);
        // Only the content scrolls: the title layout, added first, stays above it, and the scroll
        // view fills the rest of the main layout.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView contentTextView = new FragmentDocumentContentTextView(activity);
        // An entry that is neither a menu nor an article still shows its title, with empty content
        // below it.
        if (object.isArticle()) {
            // The article's content is HTML; LinkMovementMethod makes the links in it respond to
            // taps.
            contentTextView.setText(Html.fromHtml(object.getArticle().getContent(), Html.FROM_HTML_MODE_LEGACY));
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        scrollView.addView(contentTextView);
        mainLayout.addView(titleLayout);
        mainLayout.addView(scrollView);
        return mainLayout;
    }
}
