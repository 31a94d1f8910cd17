/*
 * Builds the screen for one help entry, which is either a Menu or a Document held in the object
 * field. onCreateView picks the view by the object's runtime type: a Menu becomes a list whose
 * rows are made by FragmentMenuAdapter, and a Document becomes a title bar above a scrolling body.
 * The body shows the document's content, then a yes/no choice row and a hidden thank-you line.
 * Either button swaps the choice row for the thank-you line. Yes first sends the article id to the
 * platform on a background thread.
 */
package com.bravalio.platform.android.helper;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.helper.adapter.FragmentMenuAdapter;
import com.bravalio.platform.android.helper.widget.FragmentDocumentAccessLayout;
import com.bravalio.platform.android.helper.widget.FragmentDocumentChooseTextView;
import com.bravalio.platform.android.helper.widget.FragmentDocumentContentTextView;
import com.bravalio.platform.android.helper.widget.FragmentDocumentMainLayout;
import com.bravalio.platform.android.helper.widget.FragmentDocumentNoButton;
import com.bravalio.platform.android.helper.widget.FragmentDocumentThankTextView;
import com.bravalio.platform.android.helper.widget.FragmentDocumentTitleLayout;
import com.bravalio.platform.android.helper.widget.FragmentDocumentTitleTextView;
import com.bravalio.platform.android.helper.widget.FragmentDocumentYesButton;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.HashMap;

@SuppressLint("NewApi")
public class DocumentObjectFragment extends Fragment {

	/**
	 * Set by the constructor or read back from saved state. While it stays null, onCreateView
	 * falls back to the default Fragment view.
	 */
	DocumentObject object = null;

	public DocumentObjectFragment() {

	}

	@SuppressLint("ValidFragment")
	public DocumentObjectFragment(DocumentObject object) {
		this.object = object;
		XinydUtils.logE("object fragment new instance:"
				+ (object == null ? "null object" : object.getTitle()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On recreation the object stored under "documentObject" replaces any object that was
		// passed to the constructor.
		if (savedInstanceState != null) {
			object = (DocumentObject) savedInstanceState.getParcelable("documentObject");
		}
		if (object == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		XinydUtils.logE("Document fragment on create view,object title:"
				+ object.getTitle());
		// Menu is checked before Document, so an object that matches both types gets the menu
		// view. Any other DocumentObject type gets the default view.
		if (object instanceof Menu) {
			XinydUtils.logE("perpareMenu");
			return perpareMenuView((Menu) object);
		}
		if (object instanceof Document) {
			XinydUtils.logE("perpareDocument");
			return perpareDocumentView((Document) object);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The adapter makes one row per sub-object of the menu. Tapping a row hands that object back
	 * to the activity.
	 */
	private View perpareMenuView(Menu menu) {
		ListView listView = new FragmentMenuListView(getActivity(), false);
		listView.setAdapter(new FragmentMenuAdapter(getActivity(), menu));
		ViewGroup parent = (ViewGroup) listView.getParent();
		if (parent != null)
			parent.removeView(listView);
		return listView;
	}

	@SuppressLint({ "UseValueOf", "ResourceAsColor" })
	private View perpareDocumentView(final Document document) {
		final LinearLayout mainLayout = new FragmentDocumentMainLayout(
				getActivity());

		LinearLayout titleLayout = new FragmentDocumentTitleLayout(
				getActivity());
		TextView titleTextView = new FragmentDocumentTitleTextView(
				getActivity());
		titleTextView.setText(document.getTitle());
		titleLayout.addView(titleTextView);

		XinydUtils.logE("istablet: " + XinydUtils.isTablet(getActivity()));

		// Holds a vertical column with the content text and then the feedback area, so long
		// content and the buttons scroll together under the fixed title.
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		FragmentDocumentContentTextView contentTextView = new FragmentDocumentContentTextView(
				getActivity());
		layout.addView(contentTextView);

		if (document != null) {
			document.showContent(getActivity(), contentTextView);
		}

		LinearLayout accessLayout = new FragmentDocumentAccessLayout(
				getActivity());

		// The choice row and the thank-you text share accessLayout. They are swapped in place, so
		// only one of them is visible after a tap.
		final LinearLayout chooseLayout = new LinearLayout(getActivity());
		chooseLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(getActivity(), 150)));
		chooseLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView chooseText = new FragmentDocumentChooseTextView(getActivity());
		chooseLayout.addView(chooseText);

		Button yes = new FragmentDocumentYesButton(getActivity());
		Button no = new FragmentDocumentNoButton(getActivity());
		chooseLayout.addView(yes);
		chooseLayout.addView(no);
		accessLayout.addView(chooseLayout);

		// Stays GONE until one of the buttons is tapped.
		final TextView thankTextView = new FragmentDocumentThankTextView(
				getActivity(), Color.rgb(108, 67, 50), Color.rgb(255, 236, 71));
		thankTextView.setVisibility(View.GONE);
		accessLayout.addView(thankTextView);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the network call off the UI thread. XinydNetwork.makeRequest is a blocking
				// call that returns the response as a String.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// A failed request is only printed. The thank-you swap below still runs
						// after a success or a failure.
						try {
							HashMap<String, String> parameters = new HashMap<String, String>();
							parameters.put("article_id", String
									.valueOf(document.getArticleId()));
							String response = XinydNetwork.makeRequest(
									Constant.platformURL, parameters,
									"add_help_system_accessnum");
							XinydUtils.logE("add_help_system_accessnum: "
									+ response);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// Views can only be changed on the UI thread, so the swap is posted to
						// mainLayout rather than done on the worker thread.
						mainLayout.post(new Runnable() {

							@Override
							public void run() {
								thankTextView.setVisibility(View.VISIBLE);
								chooseLayout.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onClick already runs on the UI thread, so runOnUiThread runs this swap at once.
				// No request is sent for a "no" answer.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						thankTextView.setVisibility(View.VISIBLE);
						chooseLayout.setVisibility(View.GONE);
					}
				});

			}
		});

		// Order sets the vertical stacking. The title goes above the scroll view, and inside it
		// the content goes above the feedback area.
		layout.addView(accessLayout);

		scrollView.addView(layout);
		mainLayout.addView(titleLayout);
		mainLayout.addView(scrollView);
		return mainLayout;
	}
}
