/*
 * Shows a help center whose documents come from the platform server. onCreate builds the whole
 * view tree in code and starts GetDocumentInfoTask, whose onPostExecute hands the root or a target
 * document to loadDocumentObject. loadDocumentObject picks one of three displays: the root (search
 * bar plus a menu fragment), a menu document (a three-slot tab strip over a ViewPager of its
 * siblings), or an article (a single fragment with an optional share button). The tab strip and
 * the pager stay in step through setTabHostTabs, which onPageSelected and onTabChanged both call
 * and which writes the current tab and document into GameHelpCenter's shared state. Keyword search
 * runs on its own thread, turns the returned article ids into documents through the static
 * searchMap, and posts the results to the list on the UI thread.
 */
package com.bravalio.platform.android.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.helpcenter.adapter.HelpCenterSearchResultAdapter;
import com.bravalio.platform.android.helpcenter.model.HelpDocument;
import com.bravalio.platform.android.helpcenter.model.HelpDocumentArticle;
import com.bravalio.platform.android.helper.HelperNetworkUtils;
import com.bravalio.platform.android.helper.widget.FragmentDocumentShareButton;
import com.bravalio.platform.android.helper.widget.FragmentMenuListView;
import com.bravalio.platform.android.helper.widget.GameHelperBackButton;
import com.bravalio.platform.android.helper.widget.GameHelperBodyLayout;
import com.bravalio.platform.android.helper.widget.GameHelperLine;
import com.bravalio.platform.android.helper.widget.GameHelperMainLayout;
import com.bravalio.platform.android.helper.widget.GameHelperMenuLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchCancelButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchContentLayout;
import com.bravalio.platform.android.helper.widget.GameHelperSearchEditText;
import com.bravalio.platform.android.helper.widget.GameHelperSearchLeftImageView;
import com.bravalio.platform.android.helper.widget.GameHelperTabHost;
import com.bravalio.platform.android.helper.widget.GameHelperTabHostIndicator;
import com.bravalio.platform.android.helper.widget.GameHelperTabTextView;
import com.bravalio.platform.android.helper.widget.GameHelperTitleLayout;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.helper.widget.GameHelperViewPager;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHelpCenterActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{
	/**
	 * View ids set in code so other parts can find these views; FRAGMENT_PARENT_LAYOUT_ID marks
	 * mainMenuLayout, the container used by the tab host setup and by every fragment transaction
	 * in loadDocumentObject.
	 */
	public static final int 		VIEWPAGER_ID = 0x8011;
	public static final int 		FRAGMENT_PARENT_LAYOUT_ID = 0x8010;
	public static final int 		TITLELAYOUT_ID = 0x8012;
	/**
	 * Tag given to each fragment placed in the container, so the next transaction can look up the
	 * previous one.
	 */
	private static final String 	FRAGMENT_TAG = "gamehelpertag";
	
	private TextView 				titleText = null;
	private FragmentTabHost 		tabHost = null;
	private ViewPager 				viewPager = null;
	
	private LinearLayout 				mainMenuLayout = null;
	private LinearLayout 				searchContentLayout = null;
	private FragmentDocumentShareButton shareButton;
	private ListView 					searchResultListView = null;
	/**
	 * Static lookup from article id to document, read by searchContentByKeyword; ids with no entry
	 * are dropped from results. It is replaced with an empty map when the activity leaves at the
	 * root or through sharing.
	 */
	public static HashMap<Integer, HelpDocument> searchMap = new HashMap<Integer, HelpDocument>();
	/**
	 * Backing list handed to searchResultAdapter; updates clear and refill this same instance so
	 * the adapter sees them.
	 */
	private ArrayList<HelpDocument> searchResultList = new ArrayList<HelpDocument>();
	private HelpCenterSearchResultAdapter searchResultAdapter = null;
	
	private GameHelperSearchEditText 	searchEdit = null;
	private GameHelperSearchCancelButton 	cancelBtn = null;
	private GameHelperSearchButton 			searchButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When Constant.gameID is 134 the window uses sticky immersive mode with hidden
		// navigation; otherwise content is laid out fullscreen under the status bar.
		if(Constant.gameID == 134){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |				
		            View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		
		// The whole UI is built in code, and the order of the addView calls on this RelativeLayout
		// sets which view is drawn on top.
		RelativeLayout root_view = new GameHelperMainLayout(this);
		setContentView(root_view);
		// the styled bar under a full-width frame, so the share button keeps its place at the right edge
		FrameLayout title_layout = new FrameLayout(this);
		title_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout title_bar = new GameHelperTitleLayout(this);
		title_layout.addView(title_bar);
		title_layout.setId(TITLELAYOUT_ID);
		root_view.addView(title_layout);
		Button backBtn = new GameHelperBackButton(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleText = new GameHelperTitleTextView(this);
		title_bar.addView(titleText);
		shareButton = new FragmentDocumentShareButton(this);
		title_layout.addView(shareButton);
		LinearLayout body_layout = new GameHelperBodyLayout(this);
		root_view.addView(body_layout);
		// back button sits on top of the title and body layouts
		root_view.addView(backBtn);
		
		//search layout
		searchContentLayout = new GameHelperSearchContentLayout(this);
		body_layout.addView(searchContentLayout);
		
		GameHelperSearchLeftImageView serachIcon = new GameHelperSearchLeftImageView(this);
		searchContentLayout.addView(serachIcon);
		// The listener's closures read searchResultListView and searchResultAdapter, which are
		// assigned further down; they only run after onCreate has finished.
		searchEdit = new GameHelperSearchEditText(this, new GameHelperSearchEditText.onGameHelperSearchListener() {
			
			@Override
			public void onTextChanged(CharSequence s) {
				String searchString = s.toString();
				if(!TextUtils.isEmpty(searchString)){
					// Only for gameID 128 or 132 does typing search on each change and reveal the
					// cancel button and results; other games search only through the search
					// button.
					if(Constant.gameID == 128 || Constant.gameID == 132){
						if(cancelBtn != null){
							if(!cancelBtn.isShown()){
								cancelBtn.setVisibility(View.VISIBLE);
								searchResultListView.setVisibility(ListView.VISIBLE);
							}
							searchContentByKeyword(searchString);
						}
					}
				}
				else{
					//Empty
					if(cancelBtn != null && (Constant.gameID == 128 || Constant.gameID == 132) ){
						if(cancelBtn.isShown()){
							cancelBtn.setVisibility(View.GONE);
						}
					}
					// Adding an empty list after clear leaves the list empty; notifying the
					// adapter makes the visible list match before it is hidden.
					searchResultList.clear();
					searchResultList.addAll(new ArrayList<HelpDocument>());
					searchResultAdapter.notifyDataSetChanged();
					searchResultListView.setVisibility(ListView.GONE);
				}
			}
		});
		searchContentLayout.addView(searchEdit);
		cancelBtn = new GameHelperSearchCancelButton(this);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only empties the field; hiding the cancel button and results relies on the
				// listener's empty-text branch.
				searchEdit.setText("");
			}
		});
		searchContentLayout.addView(cancelBtn);
		
		searchButton = new GameHelperSearchButton(this);
		// Returning false leaves the touch unconsumed, so the click listener below still fires.
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				XinydUtils.logD("onTouch: ");
				return false;
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XinydUtils.logD("onClick: ");
				String searchString = searchEdit.getText().toString();
				// Works for every game id, unlike search-as-you-type, and shows the result list
				// before the request returns.
				if(!TextUtils.isEmpty(searchString)){
					searchResultListView.setVisibility(ListView.VISIBLE);
					searchContentByKeyword(searchString);
				}
				else{
					//Empty
					searchResultList.clear();
					searchResultList.addAll(new ArrayList<HelpDocument>());
					searchResultAdapter.notifyDataSetChanged();
					searchResultListView.setVisibility(ListView.GONE);
				}
			}
		});
		searchContentLayout.addView(searchButton);
		
		//line
		GameHelperLine line = new GameHelperLine(this);
		body_layout.addView(line);
		
		// The result list sits between the search bar and the menu container and stays hidden
		// until a search shows it.
		searchResultListView = new FragmentMenuListView(this, true);
		searchResultAdapter  = new HelpCenterSearchResultAdapter(this, searchResultList);
		searchResultListView.setAdapter(searchResultAdapter);
		searchResultAdapter.notifyDataSetChanged();
		body_layout.addView(searchResultListView);
		mainMenuLayout = new GameHelperMenuLayout(this);
		body_layout.addView(mainMenuLayout);
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
		
		// The pager starts with an empty fragment list; initViewPager fills it when a menu
		// document is loaded.
		viewPager = new GameHelperViewPager(this);
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager());
		fragments = new ArrayList<HelpCenterNewFragment>();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(this.adapter);
		viewPager.setId(VIEWPAGER_ID);
		
		tabHost = new GameHelperTabHost(this);
		
		// Tab fragments and the transactions in loadDocumentObject share the mainMenuLayout
		// container through FRAGMENT_PARENT_LAYOUT_ID.
		tabHost.setup(this, getSupportFragmentManager(), FRAGMENT_PARENT_LAYOUT_ID);
		
		// Only three indicator views exist; setTabHostTabs relabels them as a sliding window over
		// all sibling tabs instead of adding one tab per sibling.
		cachedIndicatorViews = new ArrayList<GameHelperTabTextView>();
		GameHelperTabTextView tab1 = new GameHelperTabTextView(this);
		GameHelperTabTextView tab2 = new GameHelperTabTextView(this);
		GameHelperTabTextView tab3 = new GameHelperTabTextView(this);
		cachedIndicatorViews.add(tab1);
		cachedIndicatorViews.add(tab2);
		cachedIndicatorViews.add(tab3);
		RelativeLayout tabIndicator1 = new GameHelperTabHostIndicator(this);
		tabIndicator1.addView(tab1);
		RelativeLayout tabIndicator2 = new GameHelperTabHostIndicator(this);
		tabIndicator2.addView(tab2);
		RelativeLayout tabIndicator3 = new GameHelperTabHostIndicator(this);
		tabIndicator3.addView(tab3);
		
		tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1").setIndicator(tabIndicator1));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2").setIndicator(tabIndicator2));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3").setIndicator(tabIndicator3));
		
		// The three tabs exist for their indicators; all use the same fragment class with no
		// arguments.
		tabHost.addTab(tabHostTabSpecs.get(0), HelpCenterNewFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(1), HelpCenterNewFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(2), HelpCenterNewFragment.class, null);
		
		// Tab taps and pager swipes both end in setTabHostTabs, keeping the strip and the pager on
		// the same sibling.
		tabHost.setOnTabChangedListener(this);
	
		viewPager.addOnPageChangeListener(this);
		//target view
		body_layout.addView(tabHost);
		body_layout.addView(viewPager);
		//! 获取资源
		new GetDocumentInfoTask().executeOnExecutor(Executors.newCachedThreadPool());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // On ACTION_DOWN the soft keyboard is hidden when the touch lands outside the focused
	    // EditText; the event is still dispatched normally afterwards.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {
	            InputMethodManager imm = (InputMethodManager) 
	            	getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    // 必不可少，否则所有的组件都不会有TouchEvent了
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    return onTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		// Below the root, back climbs one level by reloading the parent document instead of
		// closing.
		if(!GameHelpCenter.isRoot()){
			XinydUtils.logD("HelpCenter OnBack " + GameHelpCenter.getCurDocument().getTitle());
			HelpDocument parentDocument = GameHelpCenter.getCurDocument().getParent();
			this.loadDocumentObject(parentDocument);
		}
		else{
			// At the root, the shared target fields and search state are reset so a later open
			// starts fresh, then the activity finishes with RESULT_OK.
			setResult(RESULT_OK);
			Constant.helperTargetTiele = "";
			Constant.helperTargetId = -1;
			Constant.targetDocumentObject = null;
			searchMap = new HashMap<Integer, HelpDocument>();
			searchResultList = new ArrayList<HelpDocument>();
			finish();
		}
	}
	
	/**
	 * Returns true only when v is an EditText and the touch falls outside its window rectangle.
	 * Comparisons are strict: for a field at left 100 with width 200, x of 100 or 300 counts as
	 * outside and 150 as inside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {  
	        int[] leftTop = { 0, 0 };
	        //获取输入框当前的location位置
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

	@Override public void onPageScrollStateChanged(int state) {}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * A swipe relabels the tab window around the new page.
	 */
	@Override
	public void onPageSelected(int selectedPage) {
		setTabHostTabs(selectedPage);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		XinydUtils.logD("onTabChanged: " +tabHost.getCurrentTab());
		int selectedPage = tabHost.getCurrentTab();
		// TabHost.setCurrentTab notifies this listener when the tab changes; because
		// setTabHostTabs stores the tab with setCurTab first, its own call lands here and returns
		// early.
		if(selectedPage == GameHelpCenter.getCurTab()){
			return;
		}
		// With fewer than three siblings, a slot past the last tab is ignored.
		if(selectedPage >= GameHelpCenter.getTabList().size()){
			return;
		}
		int curSib = GameHelpCenter.getCurDocument().getSiblingsNo();
		if(curSib == 0){
			if(selectedPage == 1){
				curSib++;
			}
			else if(selectedPage == 2){
				curSib+=2;
			}
		}
		else if(curSib == GameHelpCenter.getTabList().size()-1){
			if(selectedPage == 0){
				// With only two siblings the last index is 1, so slot 0 moves back by one instead
				// of two.
				if(curSib >=2)
					curSib-=2;
				else{
					curSib-=1;
				}
			}
			else if(selectedPage == 1){
				curSib-=1;
			}
		}
		else if(curSib > 0 && curSib < GameHelpCenter.getTabList().size()-1){
			if(selectedPage == 0){
				curSib-=1;
			}
			else if(selectedPage == 2){
				curSib+=1;
			}
		}
		XinydUtils.logD("onTabChanged: cur" + GameHelpCenter.getCurDocument().getTitle() + curSib);
		// Updates the shared document, relabels the window and moves the pager; the pager's own
		// page-selected callback then runs setTabHostTabs again for the same page.
		GameHelpCenter.setCurDocument(curSib);
		setTabHostTabs(curSib);
		viewPager.setCurrentItem(curSib);
	}
	
	@Override
	protected void onResume() {
		// Reloads whatever is current when the activity returns; if neither the current nor the
		// root document is set yet, nothing loads here and onPostExecute does the first load.
		if(GameHelpCenter.getCurDocument() != null){
			loadDocumentObject(GameHelpCenter.getCurDocument());
		}
		else if(GameHelpCenter.rootDocument != null){
			loadDocumentObject(GameHelpCenter.rootDocument);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		viewPager.removeOnPageChangeListener(this);
		// Shared help-center state is cleared when the activity is destroyed.
		GameHelpCenter.clear();
		super.onDestroy();
	}
	
	/**
	 * Switches the display for obj and records it as GameHelpCenter's current document; the root
	 * is detected by identity, then menu, then article.
	 */
	public void loadDocumentObject(final HelpDocument obj){
		XinydUtils.logD("load object:" + obj.getTitle());
		String title = obj.getTitle();
		// A "[?]" or "[!]" marker is dropped by cutting the first three characters, e.g.
		// "[?]Login" shows as "Login".
		if(title.contains("[?]") || title.contains("[!]")){
			title = title.substring(3);
		}
		titleText.setText(title);
		// The share button starts hidden on every load; only the article branch can show it again.
		shareButton.setVisibility(View.GONE);
		GameHelpCenter.setCurDocument(obj);
		if(obj == GameHelpCenter.rootDocument){
			mainMenuLayout.setVisibility(ListView.VISIBLE);
			searchContentLayout.setVisibility(LinearLayout.VISIBLE);
			tabHost.setVisibility(TabHost.GONE);
			viewPager.setVisibility(ViewPager.GONE);
			searchResultListView.setVisibility(ListView.GONE);
			try{
				XinydUtils.logD("main menu transaction1");
				// Replaces whatever the container holds with a new fragment for the root, tagged
				// so the next load can find it.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				HelpCenterNewFragment cn = new HelpCenterNewFragment(GameHelpCenter.rootDocument);
				ft.replace(FRAGMENT_PARENT_LAYOUT_ID, cn, FRAGMENT_TAG).commitAllowingStateLoss();
				if(null != prev){
					ft.remove(prev);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(obj.isMenu()){
			XinydUtils.logD("menu transaction2");
			tabHost.setVisibility(TabHost.VISIBLE);
			viewPager.setVisibility(ViewPager.VISIBLE);
			mainMenuLayout.setVisibility(ListView.GONE);
			searchEdit.setText("");
			searchContentLayout.setVisibility(LinearLayout.GONE);
			searchResultListView.setVisibility(ListView.GONE);
			try{
				// A menu document must have a parent with a menu; any exception here is logged and
				// the views keep the visibility just set.
				int sibNum = obj.getParent().getMenu().getMenuList().size();
				XinydUtils.logD("sibling size:" + sibNum);
				int curSib = obj.getSiblingsNo();
				// For "ar_SA" the sibling order is mirrored: with 5 siblings, sibling 1 sits at
				// position 5 - 1 - 1 = 3, matching the reversed lists in initViewPager and
				// setTabHostTabs.
				if(Constant.language.equals("ar_SA")){
					curSib = sibNum - obj.getSiblingsNo() - 1;
				}
				// The tab labels are set before the pager is rebuilt, and both use the same
				// mirrored index.
				setTabHostTabs(curSib);
				initViewPager(obj, curSib);
				try{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
					HelpCenterNewFragment cn = new HelpCenterNewFragment(obj);
					ft.replace(FRAGMENT_PARENT_LAYOUT_ID, cn, FRAGMENT_TAG);
					if(null != prev){
						ft.remove(prev);
					}
					ft.commitAllowingStateLoss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			tabHost.refreshDrawableState();
		}
		else if(obj.isArticle()){
			XinydUtils.logD("document transaction1");
			mainMenuLayout.setVisibility(ListView.VISIBLE);
			tabHost.setVisibility(TabHost.GONE);
			viewPager.setVisibility(ViewPager.GONE);
			// Sharing clears the same shared state as leaving at the root, reports the share with
			// the article id, and returns result code 1014 with JSON "jump_params" (type,
			// articleId, allLangsTitle) before finishing.
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						HelpDocumentArticle article = obj.getArticle();
						Constant.helperTargetTiele = "";
						Constant.helperTargetId = -1;
						Constant.targetDocumentObject = null;
						searchMap = new HashMap<Integer, HelpDocument>();
						searchResultList = new ArrayList<HelpDocument>();
						HelperNetworkUtils.sendHelper("desc_share", article.getArticleId());
						Intent intent = new Intent();
						JSONObject params = new JSONObject();
						params.put("type", "shareGuide");
						params.put("articleId", article.getArticleId());
						params.put("allLangsTitle", article.getAllLangsTitle());
						intent.putExtra("jump_params", params.toString());
						setResult(1014, intent);
						finish();
					} catch (Exception e) {
						SDKLog.writeExceptionLog(e);
					}

				}
			});

			// The button shows only for articles that allow sharing; errors in the click handler
			// go to SDKLog.
			if(obj.getArticle().isCanShare()) {
				shareButton.setVisibility(ListView.VISIBLE);
			} else {
				shareButton.setVisibility(ListView.GONE);}

			searchEdit.setText("");
			searchContentLayout.setVisibility(LinearLayout.GONE);
			searchResultListView.setVisibility(ListView.GONE);
			// For gameID 134 an article's title bar shows its parent's title instead.
			if(Constant.gameID == 134 && obj.getTitle() != null){
				titleText.setText(obj.getParent().getTitle());
			}
			try{
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				HelpCenterNewFragment cn = new HelpCenterNewFragment(obj);
				ft.replace(FRAGMENT_PARENT_LAYOUT_ID, cn, FRAGMENT_TAG).commitAllowingStateLoss();
				if(null != prev){
					ft.remove(prev);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds the pager pages from obj's siblings, reversed for "ar_SA" so that page indexes line
	 * up with curPage. Setting the adapter again plus POSITION_NONE makes the pager drop old pages
	 * and build the new set.
	 */
	private void initViewPager(HelpDocument obj, int curPage){
		ArrayList<HelpDocument> siblingLsit = obj.getParent().getMenu().getMenuList();
		fragments.clear();
		if(Constant.language.equals("ar_SA")){
			for(int i = siblingLsit.size() - 1; i >= 0; i--){
				fragments.add(new HelpCenterNewFragment(siblingLsit.get(i)));
				adapter.notifyDataSetChanged();
			}
		}
		else{
			for(int i = 0; i < siblingLsit.size(); i++){
				fragments.add(new HelpCenterNewFragment(siblingLsit.get(i)));
				adapter.notifyDataSetChanged();
			}
		}

		viewPager.setAdapter(this.adapter);
		viewPager.setCurrentItem(curPage);
	}
	
	private MyFragmentPageAdapter adapter = null;
	private ArrayList<HelpCenterNewFragment> fragments = null;
	private ArrayList<GameHelperTabTextView> cachedIndicatorViews = null;
	private ArrayList<TabHost.TabSpec> tabHostTabSpecs = null;
	/**
	 * Serves pages straight from the activity's fragments list, so that list must be filled before
	 * the pager asks for items. Returning POSITION_NONE makes every notifyDataSetChanged discard
	 * and re-create all pages.
	 */
	public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
		
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			XinydUtils.logE("adapter get fragment object title:" + fragments.get(position).object.getTitle());
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
		
	}

	public TextView getTitleText(){
		return this.titleText;
	}
	
	/**
	 * Picks up to three labels centred on selectedPage and decides which slot is highlighted. With
	 * 5 tabs: page 0 gives [0,1,2] with slot 0; page 4 gives [3,4] and then tab 2 in front, so
	 * [2,3,4] with slot 2; page 2 gives [1,2,3] with slot 1. With 2 tabs, page 1 gives [0,1] with
	 * slot 1, and the unused third view is hidden.
	 */
	private void setTabHostTabs(int selectedPage){
		// Works on a copy so reversing for "ar_SA" leaves the shared tab list in its original
		// order.
		ArrayList<String> tabList = (ArrayList<String>) (GameHelpCenter.getTabList().clone());
		if(Constant.language.equals("ar_SA")){
			Collections.reverse(tabList);
		}
		int tabNum = tabList.size();
		int tabIndex = 0;
		XinydUtils.logD("setTabHostTabs,selected position:" + selectedPage);
		ArrayList<String> realLabels = new ArrayList<String>();
		realLabels.add(tabList.get(selectedPage));
		if(selectedPage > 0){
			realLabels.add(0, tabList.get(selectedPage - 1));
		}
		if(selectedPage < tabNum-1){
			realLabels.add(realLabels.size(),tabList.get(selectedPage + 1));
		}
		if(realLabels.size() < 3){
			if(selectedPage == 0){
				if(tabNum >= 3){
					realLabels.add(realLabels.size(),tabList.get(2));
				}
				tabIndex = 0;
			}
			else{
				if(tabNum >= 3){
					realLabels.add(0,tabList.get(selectedPage-2));
					tabIndex = 2;
				}
				else{
					tabIndex = 1;
				}
			}
		}
		else{
			tabIndex = 1;
		}
		for(int i = 0; i < 3; i++){
			GameHelperTabTextView curStyleObj = cachedIndicatorViews.get(i);
			if(i < realLabels.size()){
				curStyleObj.setVisibility(View.VISIBLE);
				String labelstring = realLabels.get(i);
				
				if(labelstring.contains("[?]") || labelstring.contains("[!]")){
					labelstring = labelstring.substring(3);
				}
				curStyleObj.managerTextView(i == tabIndex, labelstring);
				if(i == tabIndex){
					// The highlighted label also becomes the title bar text.
					titleText.setText(labelstring);
				}
			}
			else{
				curStyleObj.setVisibility(View.GONE);
			}
		}
		// The tab is stored before setCurrentTab so that the listener triggered by it sees an
		// unchanged tab and returns.
		GameHelpCenter.setCurTab(tabIndex);
		GameHelpCenter.setCurDocument(selectedPage);
		tabHost.setCurrentTab(tabIndex);
	}
	
	/**
	 * Requests "get_help_system_dir"; a missing error_code counts as -1, only 0 builds the tree,
	 * and any exception returns false.
	 */
	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... args) {
			HashMap<String, String> params = new HashMap<String, String>();
			try{
				String result = XinydNetwork.makeRequest(Constant.platformURL, params, "get_help_system_dir");
				XinydUtils.logE("get_help_system_dir: " + result);
				JSONObject json = new JSONObject(result);
				int state = json.optInt("error_code",-1);
				switch (state) {
				case 0:
					decodeListJson(json);
					break;
				default:
					break;
				}
				return state == 0;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the target document wins over the root when one is set; otherwise the
			// activity closes with RESULT_CANCELED.
			if(result && GameHelpCenter.rootDocument != null){
				loadDocumentObject((GameHelpCenter.targetDocument == null)? GameHelpCenter.rootDocument : GameHelpCenter.targetDocument);
			}
			else{
				setResult(RESULT_CANCELED);
				finish();
			}
			super.onPostExecute(result);
		}
		
	}

	/**
	 * "help_system_list" holds a JSON string that is parsed a second time. A missing key gives
	 * empty text, which fails to parse as an object and throws, so the task reports failure.
	 */
	private void decodeListJson(JSONObject json) throws NullPointerException, JSONException{
		if(json== null){
			return;
		}
		String docStr = json.optString("help_system_list","");
		JSONObject doc =  new JSONObject(docStr);

		// The root document is built with no parent.
		GameHelpCenter.rootDocument = new HelpDocument(doc, null, 0);
	}
	
	/**
	 * Starts a new thread on every call, so search-as-you-type runs one request per change of
	 * text.
	 */
	public void searchContentByKeyword(final String keyword){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("keyword", keyword);
					String result = XinydNetwork.makeRequest(Constant.platformURL, params,"search_content_by_keyword");
					XinydUtils.logE("search_content_by_keyword: " + result);
					JSONObject json = new JSONObject(result);
					int state = json.optInt("error_code",-1);
					final ArrayList<HelpDocument> resultList = new ArrayList<HelpDocument>();
					switch (state) {
					case 0:
						// Responses whose echoed keyword differs from the keyword this thread sent
						// are ignored.
						if(json.optString("keyword").equals(keyword)){
							JSONArray idList = json.optJSONArray("article_ids");
							if(null != idList){
								for(int i = 0; i < idList.length(); i++){
									int curArticleId = idList.optInt(i);
									HelpDocument obj = searchMap.get(curArticleId);
									if(null != obj){
										resultList.add(obj);
									}
								}
							}
							// The adapter's list is changed only on the UI thread.
							GameHelpCenterActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									searchResultList.clear();
									searchResultList.addAll(resultList);
									searchResultAdapter.notifyDataSetChanged();
								}
							});
						}
						break;
					default:
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Case-insensitive substring test, e.g. ("Account Help", "help") returns true.
	 */
	private boolean checkKey(String key, String filters){
		return key.toUpperCase().indexOf(filters.toUpperCase()) > -1;
	}

	public MyFragmentPageAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Exceptions from saving state are caught and printed instead of being thrown.
		try{
			super.onSaveInstanceState(outState);
		}catch(Exception e){
			e.printStackTrace();
		}
	}



}
