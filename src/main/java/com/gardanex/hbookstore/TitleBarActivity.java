/*
 * Builds the store's main screen: a title bar whose two buttons open the account and library
 * activities, and a six-tab TabHost where each tab shows one included layout. Each tab's content
 * object is built, and its openContent called, only the first time that tab is selected. This
 * happens inside the tab-change listener, and the object is kept in a field so later switches
 * reuse what was already loaded. The first tab's content is built directly at the end of onCreate.
 */
package com.gardanex.hbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

public class TitleBarActivity extends BookBaseActivity {

	/**
	 * Containers of the six included tab layouts; each is handed to its tab's content object when
	 * that object is built.
	 */
	private ViewGroup mRecommendViewGroup;
	private ViewGroup mTopicViewGroup;
	private ViewGroup mCatalogViewGroup;
	private ViewGroup mFreeViewGroup;
	private ViewGroup mTopViewGroup;
	private ViewGroup mSearchViewGroup;

	public TabHost mTabHost;

	/**
	 * Content objects for the six tabs; each stays null until its tab is first selected, and the
	 * null checks in the listener keep it from being built or loaded twice.
	 */
	private RecommendViewPager mRecommendViewPager;
	private TopicViewPager mTopicViewPager;
	private TabListView mCatalogTabListView;
	private FreeViewPager mFreeViewPager;
	private TopContent mTopContent;
	private SearchViewPager mSearchViewPager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		Button accountButton = (Button)findViewById(R.id.btn_account);
		accountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TitleBarActivity.this, AccountActivity.class));
			}
		});
		Button libraryButton = (Button)findViewById(R.id.btn_return_lib);
		libraryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TitleBarActivity.this, LibraryActivity.class));
			}
		});
		
		// The ids looked up here are the same ones given to setContent below, so each content
		// object draws into the view its tab shows.
		mRecommendViewGroup = (ViewGroup) findViewById(R.id.in_recommend);
		mTopicViewGroup = (ViewGroup) findViewById(R.id.in_topic);
		mCatalogViewGroup = (ViewGroup) findViewById(R.id.in_catalog);
		mFreeViewGroup = (ViewGroup) findViewById(R.id.in_free);
		mTopViewGroup = (ViewGroup) findViewById(R.id.in_top);
		mSearchViewGroup = (ViewGroup) findViewById(R.id.in_search);

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup must run before addTab when the TabHost is found in a layout rather than supplied
		// by a TabActivity.
		mTabHost.setup();
		// Each tab's tag is both its label and the id the listener compares against, so the two
		// strings must stay identical.
		mTabHost.addTab(mTabHost
				.newTabSpec("推荐")
				.setIndicator(
						IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
								"推荐")).setContent(R.id.in_recommend));
		mTabHost.addTab(mTabHost
				.newTabSpec("专题")
				.setIndicator(IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
								"专题")).setContent(R.id.in_topic));
		mTabHost.addTab(mTabHost
				.newTabSpec("分类")
				.setIndicator(IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
								"分类")).setContent(R.id.in_catalog));
		mTabHost.addTab(mTabHost.newTabSpec("免费")
				.setIndicator(IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
								"免费")).setContent(R.id.in_free));
		mTabHost.addTab(mTabHost.newTabSpec("排行")
				.setIndicator(IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
								"排行")).setContent(R.id.in_top));
		 mTabHost.addTab(mTabHost
					.newTabSpec("搜索")
					.setIndicator(IndicatorView.createIndicatorView(getBaseContext(), mTabHost.getTabWidget(),
									"搜索")).setContent(R.id.in_search));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("推荐")) {
					if (mRecommendViewPager == null) {
						mRecommendViewPager = new RecommendViewPager(
								TitleBarActivity.this, mRecommendViewGroup);
						mRecommendViewPager.openContent();
					}
				} else if (tabId.equals("专题")) {
					// Every time this tab is selected, the catalog list is shown and the detail
					// pane hidden, so returning to the tab shows the list even if a topic's detail
					// was open when the user left.
					ViewGroup topicCatalogViewGroup = (ViewGroup) mTopicViewGroup
							.findViewById(R.id.in_topic_catalog);
					ViewGroup topicDetailViewGroup = (ViewGroup) mTopicViewGroup
							.findViewById(R.id.in_topic_detail);
					topicCatalogViewGroup.setVisibility(View.VISIBLE);
					topicDetailViewGroup.setVisibility(View.GONE);
					if (mTopicViewPager == null) {
						mTopicViewPager = new TopicViewPager(
								TitleBarActivity.this, topicCatalogViewGroup,
								topicDetailViewGroup);
						mTopicViewPager.openContent();
					}
				} else if (tabId.equals("分类")) {
					if (mCatalogTabListView == null) {
						mCatalogTabListView = new TabListView(
								TitleBarActivity.this, mCatalogViewGroup);
						mCatalogTabListView.openContent();
					}
				} else if (tabId.equals("免费")) {
					if (mFreeViewPager == null) {
						mFreeViewPager = new FreeViewPager(
								TitleBarActivity.this, mFreeViewGroup);
						mFreeViewPager.openContent();
					}
				} else if (tabId.equals("排行")) {
					if (mTopContent == null) {
						mTopContent = new TopContent(TitleBarActivity.this,
								mTopViewGroup);
						mTopContent.openContent();
					}
				} else if (tabId.equals("搜索")) {
					if (mSearchViewPager == null) {
						mSearchViewPager = new SearchViewPager(TitleBarActivity.this,
								mSearchViewGroup);
						mSearchViewPager.openContent();
					}
				}
			}
		});
		// The listener was registered after the tabs were added, and the first added tab is
		// already current, so this call does not trigger it; the recommend content is therefore
		// built here, with the same null check the listener uses.
		mTabHost.setCurrentTab(0);
		if (mRecommendViewPager == null) {
			mRecommendViewPager = new RecommendViewPager(this,
					mRecommendViewGroup);
			mRecommendViewPager.openContent();
		}

	}
}
