/*
 * Fetches a help-system tree from the platform in the background, builds a root Menu from it, and
 * lets the user browse it inside one activity. The root menu and single documents are shown as a
 * DocumentObjectFragment in one container, while a sub-menu shows all of its siblings as ViewPager
 * pages under a three-slot tab strip that acts as a sliding window over them. Page swipes and tab
 * taps both change currentPosition, which indexes channelTitle and fragments, and each then
 * refreshes the tabs, title and pager so the three stay in step. The static searchMap and
 * searchTitleList feed the search box and are reset whenever the activity closes itself. For the
 * "ar_SA" language every sibling list is reversed before it is indexed.
 */
package com.bravalio.platform.android.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.helper.adapter.SearchResultAdapter;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;
import com.bravalio.platform.android.helper.widget.GameHelperBackButton;
import com.bravalio.platform.android.helper.widget.GameHelperBodyLayout;
import com.bravalio.platform.android.helper.widget.GameHelperConnectButton;
import com.bravalio.platform.android.helper.widget.GameHelperMainLayout;
import com.bravalio.platform.android.helper.widget.GameHelperMenuLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchCancelButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchEditText;
import com.bravalio.platform.android.helper.widget.GameHelperSearchLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchLeftImageView;
import com.bravalio.platform.android.helper.widget.GameHelperTabHost;
import com.bravalio.platform.android.helper.widget.GameHelperTabHostIndicator;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleLayout;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperViewPager;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelperDocumentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{

	/**
	 * Root of the tree, set by decodeListJson on the background thread and null until the request
	 * succeeds.
	 */
	private Menu mainMenu = null;
	/**
	 * Object last passed to loadDocumentObject; the back button and onResume work from it.
	 */
	private DocumentObject currentDocumentObject = null;
	private TextView titleText = null;
	private FragmentTabHost tabHost = null;
	private ViewPager viewPager = null;
	private LinearLayout mainMenuLayout = null;
	private LinearLayout searchLayout = null;
	private ListView searchResultListView = null;
	/**
	 * Title-to-document lookup read by parseMapForFilter; static so it outlives this activity, and
	 * replaced with an empty map when the activity closes itself.
	 */
	public static HashMap<String, Document> searchMap = new HashMap<String, Document>();
	/**
	 * Titles tried in order by parseMapForFilter; each one found is looked up in searchMap.
	 */
	public static ArrayList<String> searchTitleList = new ArrayList<String>();
	/**
	 * Same list instance the SearchResultAdapter shows, so it is refilled in place rather than
	 * replaced while the screen is in use.
	 */
	private ArrayList<Document> searchResultList = new ArrayList<Document>();
	private SearchResultAdapter searchResultAdapter = null;
	private GameHelperSearchEditText searchEdit = null;
	private GameHelperSearchCancelButton cancelBtn = null;
	
	/**
	 * Labels of the three tab slots, in slot order; index i is the label of tab i.
	 */
	private ArrayList<GameHelperTabTextView> cachedIndicatorViews = null;
	private ArrayList<TabHost.TabSpec> tabHostTabSpecs = null;
	/**
	 * Pages for the sibling menus in display order; the adapter reads this field on every call, so
	 * assigning a new list swaps the pages.
	 */
	private ArrayList<DocumentObjectFragment> fragments = null;
	private MyFragmentPageAdapter adapter = null;
	/**
	 * Sibling titles in display order, built by initChannelTitle; null outside a sub-menu view.
	 */
	private ArrayList<String> channelTitle = null;
	/**
	 * Index of the shown sibling in channelTitle and fragments; -1 until a sub-menu is loaded.
	 */
	private int currentPosition = -1;
	
	/**
	 * Id of the container that both the tab host and loadDocumentObject place fragments into.
	 */
	public static final int FRAGMENT_PARENT_LAYOUT_ID = 32784;
	/**
	 * Tag under which loadDocumentObject stores and later finds the fragment in the container.
	 */
	private static final String FRAGMENT_TAG = "gamehelpertag";
	public static final int VIEWPAGER_ID = 32785;
	public static final int TITLELAYOUT_ID = 32786;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		RelativeLayout mainLayout = new GameHelperMainLayout(this);
		LinearLayout titleLayout = new GameHelperTitleLayout(this);
		titleLayout.setId(TITLELAYOUT_ID);
		// Back goes up one level inside the tree; at the top it returns RESULT_OK and closes.
		Button backBtn = new GameHelperBackButton(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops going up at the root, at any object without a parent, and at the object
				// the activity was opened on (Constant.targetDocumentObject), so a caller that
				// opened a deep page leaves from there.
				if(currentDocumentObject!=mainMenu && currentDocumentObject.getParentMenu() != null && currentDocumentObject != Constant.targetDocumentObject){
					loadDocumentObject(currentDocumentObject.getParentMenu());
				}else{
					// Clears the target fields and the search state so the next opening starts
					// fresh.
					setResult(RESULT_OK);
					Constant.helperTargetTiele = "";
	 				Constant.helperTargetId = -1;
	 				Constant.targetDocumentObject = null;
	 				searchMap = new HashMap<String, Document>();
	 				searchTitleList = new ArrayList<String>();
	 				searchResultList = new ArrayList<Document>();
					finish();
				}
			}
		});
		
		titleText = new GameHelperTitleTextView(this);
		titleLayout.addView(titleText);
		Button connectBtn = new GameHelperConnectButton(this);
		// Closes the activity with result code 1014 and the extra "id" = "1", after the same reset
		// of target and search state as the back button.
		connectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constant.helperTargetTiele = "";
 				Constant.helperTargetId = -1;
 				Constant.targetDocumentObject = null;
 				searchMap = new HashMap<String, Document>();
 				searchTitleList = new ArrayList<String>();
 				searchResultList = new ArrayList<Document>();
 				Intent intent = new Intent();
 				intent.putExtra("id", "1");
 				setResult(1014,intent);
				finish();
			}
		});
		
		LinearLayout bodyLayout = new GameHelperBodyLayout(this);
		
		//search layout
		searchLayout = new GameHelperSearchLayout(this);
		
		GameHelperSearchLeftImageView searchLeftImage = new GameHelperSearchLeftImageView(this);
		searchLayout.addView(searchLeftImage);
		
		searchEdit = new GameHelperSearchEditText(this, new GameHelperSearchEditText.onGameHelperSearchListener() {
			
			// Non-empty text filters the titles and shows the result list; empty text hides the
			// cancel button and the list.
			@Override
			public void onTextChanged(CharSequence s) {
				String string = s.toString();
				if(!TextUtils.isEmpty(string)){
					// The result list is made visible only together with the cancel button, on the
					// first character typed after an empty query.
					if(cancelBtn!=null&&!cancelBtn.isShown()){
						cancelBtn.setVisibility(View.VISIBLE);
						searchResultListView.setVisibility(View.VISIBLE);
					}
					ArrayList<Document> results = parseMapForFilter(string);
					for(Document document : results){
						XinydUtils.logE("title ----> " + document.getTitle());
					}
					// Clear and addAll keep the adapter's list instance, so notifyDataSetChanged
					// shows the new rows.
					searchResultList.clear();
					searchResultList.addAll(results);
					searchResultAdapter.notifyDataSetChanged();
				}else{
					if(cancelBtn!=null&&cancelBtn.isShown()){
						cancelBtn.setVisibility(View.GONE);
					}
					searchResultList.clear();
					searchResultList.addAll(new ArrayList<Document>());
					searchResultAdapter.notifyDataSetChanged();
					searchResultListView.setVisibility(View.GONE);
				}
				
			}
		});
		searchLayout.addView(searchEdit);
		cancelBtn = new GameHelperSearchCancelButton(this);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text hands the empty case back to the search listener above.
				searchEdit.setText("");
			}
		});
		searchLayout.addView(cancelBtn);
		searchResultListView = new FragmentMenuListView(this, true);
		// The adapter wraps searchResultList itself, so later changes to that list show up after
		// notifyDataSetChanged.
		searchResultAdapter = new SearchResultAdapter(this, searchResultList);
		searchResultListView.setAdapter(searchResultAdapter);
		searchResultAdapter.notifyDataSetChanged();
		
		//helper channel body
		mainMenuLayout = new GameHelperMenuLayout(this);
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
		viewPager = new GameHelperViewPager(this);
		// Starts with an empty page list; initViewPager fills it when a sub-menu is loaded.
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		fragments = new ArrayList<DocumentObjectFragment>();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setId(VIEWPAGER_ID);
		
		tabHost = new GameHelperTabHost(this);
		// The tab host shares its fragment container with loadDocumentObject, which replaces what
		// is shown there.
		tabHost.setup(this, getSupportFragmentManager(), FRAGMENT_PARENT_LAYOUT_ID);
		
		
		//add tabs into tab host
		cachedIndicatorViews = new ArrayList<GameHelperTabTextView>();
		// Three label views reused for every sub-menu; setTabHostTabs and refreshTabHostTextView
		// rewrite their text and selection.
		GameHelperTabTextView text1 = new GameHelperTabTextView(this);
		GameHelperTabTextView text2 = new GameHelperTabTextView(this);
		GameHelperTabTextView text3 = new GameHelperTabTextView(this);
		cachedIndicatorViews.add(text1);
		cachedIndicatorViews.add(text2);
		cachedIndicatorViews.add(text3);
		RelativeLayout indicator1Layout = new GameHelperTabHostIndicator(this);
		indicator1Layout.addView(text1);
		RelativeLayout indicator2Layout = new GameHelperTabHostIndicator(this);
		indicator2Layout.addView(text2);
		RelativeLayout indicator3Layout = new GameHelperTabHostIndicator(this);
		indicator3Layout.addView(text3);
		
		tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
		// The three tabs are fixed slots of the window, not particular menus; their tags are not
		// read elsewhere in this class.
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1").setIndicator(indicator1Layout));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2").setIndicator(indicator2Layout));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3").setIndicator(indicator3Layout));
		tabHost.addTab(tabHostTabSpecs.get(0), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(1), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(2), DocumentObjectFragment.class, null);
		
		// Both listeners are this activity, so a tap on a tab and a swipe of the pager end in the
		// same bookkeeping.
		tabHost.setOnTabChangedListener(this);
		
		viewPager.addOnPageChangeListener(this);
		bodyLayout.addView(searchLayout);
		bodyLayout.addView(searchResultListView);
		bodyLayout.addView(mainMenuLayout);
		bodyLayout.addView(tabHost);
		bodyLayout.addView(viewPager);
		mainLayout.addView(titleLayout);
		mainLayout.addView(bodyLayout);
		mainLayout.addView(backBtn);
		mainLayout.addView(connectBtn);
		
		setContentView(mainLayout);
		
		// Fetches the menu tree; onPostExecute shows the first screen or closes the activity.
		GetDocumentInfoTask task = new GetDocumentInfoTask();
		// From API 11 the default AsyncTask executor runs tasks one at a time, so a fresh cached
		// pool keeps this request from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(Executors.newCachedThreadPool());
		}
		else {
			task.execute();
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch down outside a focused text field the keyboard is hidden; the event is still
		// dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Any other action goes to the window first and only falls back to onTouchEvent when no
		// view consumed it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
	/**
	 * Returns true only when v is an EditText and the touch lies outside its rectangle in window
	 * coordinates; edges count as outside. For a field at left 10, top 100, 200 wide and 50 high,
	 * a tap at (300, 120) returns true and one at (50, 120) returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Serves the prebuilt sibling fragments from the activity's fragments list, so its count and
	 * pages follow that field.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter{
		
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Throws if position is outside fragments; getCount keeps the pager within range.
			XinydUtils.logE("adapter get fragment object title:"+fragments.get(position).object.getTitle());
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		// The adapter finds its fragments again by this id: one per fragment, so the pages of a
		// newly loaded menu are not taken for those of the last one at the same position.
		@Override
		public long getItemId(int position) {
			return System.identityHashCode(fragments.get(position));
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * A swipe moves currentPosition to the new page, then slides the tab window and updates the
	 * title to match.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		refreshTabHost(currentPosition);
		String channelTitle = GameHelperDocumentActivity.this.channelTitle.get(position);
		// Titles flagged with "[?]" or "[!]" lose their first three characters, the length of the
		// marker, before display.
		if(channelTitle.contains("[?]")||channelTitle.contains("[!]")){
			channelTitle = channelTitle.substring(3);
		}
		titleText.setText(channelTitle);
	}
	
	@Override
	protected void onResume() {
		// Re-shows whatever was on screen; before the request finishes both fields are null and
		// nothing is loaded.
		if(currentDocumentObject != null){
			loadDocumentObject(currentDocumentObject);
		}else if(mainMenu != null){
			loadDocumentObject(mainMenu);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the activity from the pager so no page callback reaches a destroyed activity.
		viewPager.removeOnPageChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Shows a menu or document: the root gets the search bar and a single fragment, a sub-menu
	 * gets the pager and tab window over its siblings, and a document gets a single fragment. The
	 * title is a Menu's title or a Document's type, with any "[?]" or "[!]" marker cut off.
	 */
	public void loadDocumentObject(DocumentObject documentObject){
		XinydUtils.logE("load object:"+documentObject.getTitle());
		String titleTextString = "";
		if(documentObject instanceof Menu){
			titleTextString = documentObject.getTitle();
		}else if(documentObject instanceof Document){
			titleTextString = ((Document)(documentObject)).getType();
		}
		if(titleTextString.contains("[?]")||titleTextString.contains("[!]")){
			titleTextString = titleTextString.substring(3);
		}
		titleText.setText(titleTextString);
		if(documentObject == mainMenu){
			//menu
			mainMenuLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			XinydUtils.logE("main menu transaction1");
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The fragment already in the container is looked up before the replace.
				Fragment preTabHostFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				// commitAllowingStateLoss lets this run from onPostExecute or onResume even after
				// the state has been saved.
				transaction.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(mainMenu),FRAGMENT_TAG).commitAllowingStateLoss();
					if(preTabHostFragment!=null){
						transaction.remove(preTabHostFragment);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(documentObject instanceof Menu){
			XinydUtils.logE("menu transaction2");
			tabHost.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			mainMenuLayout.setVisibility(View.GONE);
			searchEdit.setText("");
			searchLayout.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			// Forces initChannelTitle to rebuild the titles from this menu's siblings.
			channelTitle = null;
			initChannelTitle(documentObject);
			try {
				ArrayList<DocumentObject> siblings = documentObject.getParentMenu().getSubObjects();
				
				int size = siblings.size();
				XinydUtils.logE("sibling size:"+size);
				// The tab window is chosen from the menu's index among its siblings, mirrored for
				// "ar_SA": with 5 siblings, index 1 becomes 4 - 1 = 3, matching the reversed copy
				// below.
				int objectSiblingsNo = documentObject.getSiblingsNo();
				if(Constant.language.equals("ar_SA")){
					objectSiblingsNo = size - documentObject.getSiblingsNo()-1;
					// Reverses a copy so the parent's own sub-object list keeps its order.
					siblings = new ArrayList<DocumentObject>(siblings);
					Collections.reverse(siblings);
				}
				XinydUtils.logE("objectSiblingsNo: " + objectSiblingsNo);
				currentPosition = objectSiblingsNo;
				// The window shows up to three siblings around the current one: at the start the
				// first three with slot 0 selected, at the end the last three with slot 2 (or the
				// last two with slot 1), otherwise the neighbours on each side with slot 1. With 5
				// siblings, index 4 shows siblings 2, 3, 4 with slot 2 selected.
				if(objectSiblingsNo == 0){
					if(size>2){
						DocumentObject[] tabdObjects = {siblings.get(0),siblings.get(1),siblings.get(2)};
						setTabHostTabs(tabdObjects,0);
					}else if(size>1){
						DocumentObject[] tabdObjects = {siblings.get(0),siblings.get(1)};
						setTabHostTabs(tabdObjects,0);
					}else{
						DocumentObject[] tabdObjects = {siblings.get(0)};
						setTabHostTabs(tabdObjects,0);
					}
				}else if(objectSiblingsNo == size -1){
					if(size>2){
						DocumentObject[] tabdObjects = {siblings.get(objectSiblingsNo-2),siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo)};
						setTabHostTabs(tabdObjects,2);
					}else{
						DocumentObject[] tabdObjects = {siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo)};
						setTabHostTabs(tabdObjects,1);
					}
				}else{
					DocumentObject[] tabdObjects = {siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo),siblings.get(objectSiblingsNo+1)};
					setTabHostTabs(tabdObjects,1);
				}
				
				// Builds one page per sibling and jumps to this menu's page.
				initViewPager(documentObject, objectSiblingsNo);
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment preTabHostFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				transaction.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(documentObject),FRAGMENT_TAG).commitAllowingStateLoss();
				
					if(preTabHostFragment!=null){
						transaction.remove(preTabHostFragment);
					}
			} catch (Exception e){
				e.printStackTrace();
			}
			// Redraws the tab strip after its labels and visibility have changed.
			tabHost.refreshDrawableState();
		}else if(documentObject instanceof Document){
			//document
			XinydUtils.logE("document transaction1");
			// Documents reuse the root's fragment container, with the tab host, pager and search
			// bar hidden.
			mainMenuLayout.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			searchEdit.setText("");
			searchLayout.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.GONE);
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment preTabHostFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				transaction.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(documentObject),FRAGMENT_TAG).commitAllowingStateLoss();
					if(preTabHostFragment!=null){
						transaction.remove(preTabHostFragment);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stored after every branch, even when the fragment step failed, so back and onResume work
		// from this object.
		currentDocumentObject = documentObject;
	}

	private void initChannelTitle(DocumentObject documentObject) {
		// Built once per sub-menu load (loadDocumentObject clears it), from that menu's siblings.
		if(channelTitle != null){
			return;
		}else{
			channelTitle = new ArrayList<String>();
			ArrayList<DocumentObject> siblings = documentObject.getParentMenu().getSubObjects();
			// Reversed for "ar_SA" so that index i matches the reversed siblings used for the tab
			// window and the pages.
			if(Constant.language.equals("ar_SA")){
				for(int i=siblings.size()-1;i>=0;i--){
					channelTitle.add(siblings.get(i).getTitle());
				}
			}else{
				for(int i=0;i<siblings.size();i++){
					channelTitle.add(siblings.get(i).getTitle());
				}
			}
		}
	}
	/**
	 * Replaces the page list with one fragment per sibling, in the same order as channelTitle,
	 * then resets the adapter and shows page objectSiblingsNo.
	 */
	private void initViewPager(DocumentObject object, int objectSiblingsNo) {
		
		ArrayList<DocumentObject> siblings = object.getParentMenu().getSubObjects();
		fragments = new ArrayList<DocumentObjectFragment>();
		if(Constant.language.equals("ar_SA")){
			for(int i=siblings.size()-1;i>=0;i--){
				fragments.add(new DocumentObjectFragment(siblings.get(i)));
				adapter.notifyDataSetChanged();
			}
		}else{
			for(int i=0;i<siblings.size();i++){
				fragments.add(new DocumentObjectFragment(siblings.get(i)));
				adapter.notifyDataSetChanged();
			}
		}
		// Setting the adapter again makes the pager drop its old pages and read the new list.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(objectSiblingsNo);
	}
	
	/**
	 * Same windowing as in loadDocumentObject, but from channelTitle and only rewriting the label
	 * text and selection. With 4 titles, position 2 shows titles 1, 2, 3 with slot 1 selected.
	 */
	private void refreshTabHost(int objectSiblingsNo){
		int size = channelTitle.size();
		if(objectSiblingsNo == 0){
			if(size>2){
				String[] channelTitleStrings = {channelTitle.get(0),channelTitle.get(1),channelTitle.get(2)};
				refreshTabHostTextView(channelTitleStrings,0);
			}else if(size>1){
				String[] channelTitleStrings = {channelTitle.get(0),channelTitle.get(1)};
				refreshTabHostTextView(channelTitleStrings,0);
			}else{
				String[] channelTitleStrings = {channelTitle.get(0)};
				refreshTabHostTextView(channelTitleStrings,0);
			}
		}else if(objectSiblingsNo == size -1){
			if(size>2){
				String[] channelTitleStrings = {channelTitle.get(objectSiblingsNo-2),channelTitle.get(objectSiblingsNo-1),channelTitle.get(objectSiblingsNo)};
				refreshTabHostTextView(channelTitleStrings,2);
			}else{
				String[] channelTitleStrings = {channelTitle.get(objectSiblingsNo-1),channelTitle.get(objectSiblingsNo)};
				refreshTabHostTextView(channelTitleStrings,1);
			}
		}else{
			String[] channelTitleStrings = {channelTitle.get(objectSiblingsNo-1),channelTitle.get(objectSiblingsNo),channelTitle.get(objectSiblingsNo+1)};
			refreshTabHostTextView(channelTitleStrings,1);
		}
	}
    /**
     * Writes one title per slot from slot 0, marks selectedIndex as selected, and selects that
     * tab; slots beyond the array keep their text.
     */
    private void refreshTabHostTextView(String[] channelTitleStrings, int selectedIndex) {
		for(int i=0;i<channelTitleStrings.length;i++){
			boolean selected = (i==selectedIndex);
			cachedIndicatorViews.get(i).managerTextView(selected, channelTitleStrings[i]);
		}
		tabHost.setCurrentTab(selectedIndex);
	}

	/**
	 * Like refreshTabHostTextView, but also hides the tab slots that have no sibling: with two
	 * siblings the third tab is set to GONE.
	 */
	private void setTabHostTabs(DocumentObject[] channeTitleObjects,int selectedIndex) {
		XinydUtils.logE("setTabHostTabs,selected position:"+selectedIndex);
		int l = channeTitleObjects.length;
		for(int i=0;i<l;i++){
			XinydUtils.logE("object title:"+channeTitleObjects[i].getTitle());
		}
		for(int i=0;i<channeTitleObjects.length;i++){
			boolean selected = (i==selectedIndex);
			cachedIndicatorViews.get(i).managerTextView(selected, channeTitleObjects[i].getTitle());
		}
		for(int i=0;i<cachedIndicatorViews.size();i++){
			tabHost.getTabWidget().getChildTabViewAt(i).setVisibility(i<channeTitleObjects.length ? View.VISIBLE : View.GONE);
		}
		tabHost.setCurrentTab(selectedIndex);
	}
	
	/**
	 * Turns the tapped slot into a sibling index from the current window. At the start slot k
	 * means index k; at the end, with 5 titles and position 4, slot 0 gives 4 - (2 - 0) = 2; in
	 * the middle slot 0 steps back one and slot 2 forward one. The tab window, title and pager
	 * then follow the new position.
	 */
	@Override
	public void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		if(currentPosition==0){
			if(position == 1){
				currentPosition+=1;
			}else if(position == 2){
				currentPosition+=2;
			}
		}else if(currentPosition == channelTitle.size() -1){
			// The selected slot at the end is 2 when three tabs are shown and 1 when only two are.
			int lastSlot = channelTitle.size()>2 ? 2 : 1;
			if(position<lastSlot){
				currentPosition-=lastSlot-position;
			}
		}else if(currentPosition > 0&& currentPosition < channelTitle.size() -1){
			if(position==0){
				currentPosition-=1;
			}else if(position==2){
				currentPosition+=1;
			}
		}
		// When setCurrentTab here calls this listener again, the reported slot already matches
		// currentPosition, so the position holds.
		refreshTabHost(currentPosition);
		String channelTitle = GameHelperDocumentActivity.this.channelTitle.get(currentPosition);
		if(channelTitle.contains("[?]")||channelTitle.contains("[!]")){
			channelTitle = channelTitle.substring(3);
		}
		titleText.setText(channelTitle);
		viewPager.setCurrentItem(currentPosition);
	}
	
	/**
	 * The "help_system_list" field holds the tree as JSON text, which is parsed again into the
	 * root Menu with no parent.
	 */
	private void decodeListJson(JSONObject jobj)throws NullPointerException,JSONException{
		if(jobj == null) return;
		String content = jobj.optString("help_system_list","");
		// A missing field gives an empty string, and parsing it throws JSONException, which makes
		// the request count as failed.
		JSONObject menuJsonObject = new JSONObject(content);
		mainMenu = new Menu(menuJsonObject, null, 0);
	}

	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> params2 = new HashMap<String, String>();
			
			try {
				// No extra parameters are sent; the last argument names the request on the
				// platform URL.
				String response = XinydNetwork.makeRequest(Constant.platformURL,params2, "get_list_of_help_system");
				XinydUtils.logE("get_list_of_help_system: "+response);
				JSONObject res = new JSONObject(response);
				if (res.optInt("error_code",-1) == 0) {
					decodeListJson(res);
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Opens the requested target object if one was set, else the root; on failure it
			// closes with RESULT_CANCELED.
			if(result && mainMenu!=null)
				// show mainMenu or specify document
				loadDocumentObject((Constant.targetDocumentObject==null? mainMenu:Constant.targetDocumentObject));
						
			else {
				// request failed
				setResult(RESULT_CANCELED);
				finish();
			}
			
			super.onPostExecute(result);
		}
	}
	public MyFragmentPageAdapter getAdapter() {
		return adapter;
	}
	public TextView getTitleText(){
		return titleText;
	}
	
	/**
	 * Returns the documents whose titles contain filterStr, in searchTitleList order; an empty
	 * searchMap gives an empty list, and a title listed twice is returned twice.
	 */
	public ArrayList<Document> parseMapForFilter(String filterStr){
		ArrayList<Document> ret = new ArrayList<Document>();
		if(searchMap.size()==0){
			return ret;
		}
		for(String key : searchTitleList){
			if(checkKey(key, filterStr)){
				ret.add(searchMap.get(key));
			}
		}
		return ret;
	}
	/**
	 * True when filter occurs anywhere in key, matched with case; an empty filter matches every
	 * key.
	 */
	private boolean checkKey(String key,String filter){
		int index = key.indexOf(filter);
		return (index>-1);
	}
}
