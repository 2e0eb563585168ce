/*
 * Shows the security settings as a grouped list whose groups are always expanded. onCreate sets
 * the layout, shows an interstitial through NativeAPI and calls initList. initList sets up the
 * toolbar, reads each toggle's current state from AppSettings into SettingItem groups, and binds
 * them through SecuritySettingAdapter, wrapped for the floating-group list. The adapter is
 * notified on resume and after request code 4 returns OK, and refresh re-applies the action bar.
 */
package com.elrevex.security.function.menu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.common.ui.floatlistview.FloatingGroupExpandableListView;
import com.nativemob.client.NativeAPI;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.AppComponents;
import unnamed.ExpandableAdapterWrapper;
import unnamed.SecuritySettingAdapter;
import unnamed.SettingGroup;
import unnamed.SettingItem;
import unnamed.SettingItemType;
import unnamed.ViewFinder;

public class SecurityMenuSettingActivity extends BaseActivity {

	private FloatingGroupExpandableListView settingsList;
	/**
	 * Raw list of SettingGroup in display order. It is filled once in initList and handed to the
	 * adapter.
	 */
	private ArrayList groups;
	private SecuritySettingAdapter groupAdapter;
	private AppSettings settings;

	private void initList() {

		initToolbar();

		settingsList = (FloatingGroupExpandableListView) findViewById(R.id.container_setting_setting);
		// settings must be fetched before buildGroups, which reads toggle states from it.
		settings = AppComponents.getInstance().getSettings();

		groups = new ArrayList();
		buildGroups();

		
		groupAdapter = new SecuritySettingAdapter(groups, SecurityMenuSettingActivity.this);
		ExpandableAdapterWrapper wrapper = new ExpandableAdapterWrapper(groupAdapter);
		// The default group indicator is hidden and floating headers are turned off, so groups
		// show as plain sections.
		settingsList.setGroupIndicator(null);
		settingsList.setFloatingGroupEnabled(false);
		settingsList.setAdapter(wrapper);

		// Returning true consumes every group click, so tapping a header never collapses its
		// group.
		settingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		// The count comes from the wrapper given to the list; with the five groups built here, i
		// runs from 0 to 4 and every group is expanded.
		int groupCount = wrapper.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			settingsList.expandGroup(i);
		}
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) ViewFinder.findView(this, R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		setSupportActionBar(toolbar);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.common_settings);
		}
		// The toolbar is looked up again because refresh calls initActionBar on its own. The title
		// colour is set to white on each call.
		Toolbar toolbar = (Toolbar) ViewFinder.findView(this, R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
	}


	/**
	 * Item states are read from AppSettings once, at build time. IGNORE_LIST, LANGUAGE and UPDATE
	 * always start with false. Groups are added to the list in the order they appear on screen.
	 */
	private void buildGroups() {
		// Anti-Virus
		List<SettingItem> group1Items = new ArrayList(3);
		group1Items.add(new SettingItem(SettingItemType.REAL_TIME_PROTECTION, settings.isRealTimeProtectionEnabled()));
		group1Items.add(new SettingItem(SettingItemType.ADVANCED_PROTECTION, settings.isAdvancedProtectionEnabled()));
		group1Items.add(new SettingItem(SettingItemType.IGNORE_LIST, false));
		SettingGroup settingGroup1 = new SettingGroup(group1Items, R.string.settings_group_anti_virus);

		// Privacy Cleaner
		List<SettingItem> group2Items = new ArrayList(3);
		group2Items.add(new SettingItem(SettingItemType.BROWSER_HISTORY, settings.isBrowserHistoryEnabled()));
		group2Items.add(new SettingItem(SettingItemType.SEARCH_HISTORY, settings.isSearchHistoryEnabled()));
		group2Items.add(new SettingItem(SettingItemType.CLIPBOARD_CONTENT, settings.isClipboardContentEnabled()));
		SettingGroup settingGroup2 = new SettingGroup(group2Items, R.string.settings_group_privacy_cleaner);

		// WIFI Security
		List<SettingItem> group3Items = new ArrayList(2);
		group3Items.add(new SettingItem(SettingItemType.WIFI_STRANGE, settings.isWifiStrangeEnabled()));
		group3Items.add(new SettingItem(SettingItemType.WIFI_RISK, settings.isWifiRiskEnabled()));
		SettingGroup settingGroup3 = new SettingGroup(group3Items, R.string.settings_group_wifi_security);

		// Ongoing Notification
		List<SettingItem> group4Items = new ArrayList(1);
		group4Items.add(new SettingItem(SettingItemType.ONGOING_NOTIFICATION, settings.isOngoingNotificationEnabled()));
		SettingGroup settingGroup4 = new SettingGroup(group4Items, R.string.settings_group_ongoing_notification);

		// General
		List<SettingItem> group5Items = new ArrayList(3);
		group5Items.add(new SettingItem(SettingItemType.LANGUAGE, false));
		group5Items.add(new SettingItem(SettingItemType.UPDATE, false));
		SettingGroup settingGroup5 = new SettingGroup(group5Items, R.string.settings_group_general);

		groups.add(settingGroup1);
		groups.add(settingGroup2);
		groups.add(settingGroup3);
		 groups.add(settingGroup4);
		groups.add(settingGroup5);
	}

	@Override
	public void refresh() {
		super.refresh();
		initActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 with RESULT_OK refreshes advanced protection; any other result
		// reaches the base class alone.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				groupAdapter.refreshAdvancedProtection();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_setting);
		NativeAPI.showAdaptiveInterstitial(this);
		initList();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed;
		switch (item.getItemId()) {
		// The home/up arrow behaves like back and reports the item as consumed. Other items go to
		// the base handling.
		case android.R.id.home:
			onBackPressed();
			isConsumed = true;
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}

	public void onResume() {
		super.onResume();
		// Redraws the list each time the activity returns to the foreground; the check skips this
		// while groupAdapter is still null.
		if (groupAdapter != null) {
			groupAdapter.notifyDataSetChanged();
		}
	}

}
