/*
 * Lets the user pick apps to lock, then locks them and opens the lock screen. onCreate starts two
 * async loads: the app group and the items already locked. Each callback bumps loadedCount, and
 * populateList builds the list only once both have arrived, preselecting already locked packages
 * and sorting selected rows first. Row taps go through setItemSelected, which selects or deselects
 * every item with the same package name. The lock button first runs password setup; with a
 * password set it locks at once, or, when usage access is missing, enters a last-step mode where
 * the button opens usage access settings and the handler polls until the access is granted.
 */
package com.elrevex.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.view.GroupSelectBox;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.BaseRightTitle;
import com.elrevex.security.common.ui.CommonRoundButton;
import com.elrevex.security.common.ui.RightTileWithTwoBtn;
import com.elrevex.security.function.applock.model.bean.LockerGroup;
import com.elrevex.security.function.applock.model.bean.LockerItem;
import com.elrevex.security.function.applock.view.AppLockSearchBar;
import com.elrevex.security.privacy.PrivacyGuardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.PlatformConfig;
import unnamed.AppLockCallback;
import unnamed.AppLockManager;
import unnamed.ConfirmDialog;
import unnamed.ConfirmStyle2Dialog;
import unnamed.ScreenUtils;
import unnamed.AppIconLoader;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.SystemUtils;

/**
 * Listens for clicks on the lock button and for the search icon in the title bar; displayedItems,
 * allItems and selectedItems are shared by the adapter, the search code and the locking steps.
 */
public class AppLockPreActivity extends PrivacyGuardActivity implements View.OnClickListener,
		RightTileWithTwoBtn.RightClickListener {
	private BaseRightTitle titleBar = null;
	private RightTileWithTwoBtn rightTitle = null;
	private ListView listView = null;
	private ProgressWheel progressWheel = null;
	private RelativeLayout headerLayout = null;
	private TextView headerText1 = null;
	private TextView headerText2 = null;
	private AppLockSearchBar searchBar = null;
	private CommonRoundButton lockButton = null;
	private LockerAdapter adapter = null;
	private LockerGroup lockerGroup = null;
	/**
	 * Counts finished async loads; populateList does nothing until this reaches 2.
	 */
	private int loadedCount = 0;
	/**
	 * Rows the adapter shows; filterItems refills it in place and enterLastStep removes unselected
	 * rows from it.
	 */
	private List displayedItems = null;
	/**
	 * Sorted copy of every row, made once in populateList; the source for search filtering and for
	 * restoring rows when search closes.
	 */
	private List allItems = null;
	private List lockedItems = null;
	/**
	 * Items with enabled set; drives whether the lock button is enabled and is the array passed to
	 * lock.
	 */
	private List selectedItems = new ArrayList();
	private List initialSelectedItems = new ArrayList();
	/**
	 * True after password setup when usage access is still missing; changes back handling, the
	 * lock button's action and row rendering.
	 */
	private boolean isLastStep = false;
	/**
	 * Lowercased query; an empty value means row labels are drawn without a highlight.
	 */
	private String searchQuery = "";
	private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xFF8CC152);
	private boolean isSearching = false;
	private ConfirmStyle2Dialog exitDialog = null;
	// message 0: poll the usage access permission, message 1: stop polling
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing pending checks before running keeps a single 500 ms polling chain alive; it
			// reschedules itself only while the check returns false.
			if (msg.what == 0) {
				Logger.debug("jdoe", "MSG_WHAT_CHECK_USAGE");
				handler.removeMessages(0);
				boolean result = checkUsagePermissionAndFinish();
				if (!result) {
					handler.sendEmptyMessageDelayed(0, 500);
				}
			} else if (msg.what == 1) {
				Logger.debug("jdoe", "MSG_WHAT_CHECK_USAGE_TIMEOUT");
				// Timeout stops both the polling and itself, so polling ends at the latest 60
				// seconds after startUsageCheck.
				handler.removeMessages(0);
				handler.removeMessages(1);
			}
		}
	};
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable edit) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-filters on every change of the search text.
			filterItems(s.toString());
		}
	};

	/**
	 * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so that flag
	 * is added only in that case.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, AppLockPreActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	// find out all items share the same package name
	private List findItemsOfSameApp(LockerItem item) {
		// Returns null before populateList has run; setItemSelected then falls back to changing
		// only the given item.
		if (allItems == null) {
			return null;
		}

		List ret = new ArrayList();

		for (int i = 0; i < allItems.size(); i++) {
			if (((LockerItem) allItems.get(i)).packageName.equals(item.packageName)) {
				ret.add(allItems.get(i));
			}
		}
		return ret;
	}

	/**
	 * Binds and configures every view this screen uses: title bar, search icon, list header, lock
	 * button and search bar. onCreate calls it before the loads start, since later methods use
	 * these fields without null checks.
	 */
	private void onLeftClick() {
		titleBar = (BaseRightTitle) this.findViewById(R.id.applock_pre_title);
		titleBar.setBackText(R.string.activity_applock_title);
		titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
		titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
			@Override
			public void onBackClick() {
				// In last-step mode the title back arrow asks for confirmation instead of leaving.
				if (isLastStep) {
					showExitDialog();
				} else {
					finish();
				}
			}
		});

		// 初始化
		rightTitle = (RightTileWithTwoBtn) LayoutInflater.from(this).inflate(
				R.layout.common_right_title_two_btn, titleBar, false);
		rightTitle.setRightImgRes(R.drawable.applock_search);
		rightTitle.setOnRightClickListener(this);
		// Only the right (search) button of the two-button title is used.
		rightTitle.getLeftButton().setVisibility(View.INVISIBLE);
		rightTitle.setOnLeftClickListener(null);
		titleBar.addRightView(rightTitle);

		listView = (ListView) this.findViewById(R.id.applock_pre_listview);
		progressWheel = (ProgressWheel) this.findViewById(R.id.applock_pre_progress);
		headerLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_applockpre_header, listView, false);
		headerText1 = (TextView) headerLayout.findViewById(R.id.applock_pre_header_text1);
		headerText2 = (TextView) headerLayout.findViewById(R.id.applock_pre_header_text2);
		listView.addHeaderView(headerLayout);
		lockButton = (CommonRoundButton) this.findViewById(R.id.lock_btn);
		lockButton.icon.setImageResource(R.drawable.applock_lock_btn);
		lockButton.icon.setBackgroundResource(R.drawable.common_button_round_blue_selector);
		lockButton.setEnabled(false);
		lockButton.setOnClickListener(this);

		searchBar = (AppLockSearchBar) this.findViewById(R.id.applock_pre_search);
		searchBar.setOnBackClickListener(new AppLockSearchBar.OnBackClickListener() {
			@Override
			public void onBackClick() {
				// The search bar's back arrow closes search if it is open, otherwise leaves the
				// screen.
				if (!closeSearch()) {
					finish();
				}
			}
		});
		searchBar.setOnTextChangeListener(searchTextWatcher);
	}

	/**
	 * Applies the choice to every item sharing the package name. Example: two rows with package p;
	 * selecting one enables both and adds both. The contains check on the clicked item stops a
	 * second selection from adding them again.
	 */
	private void setItemSelected(LockerItem item, boolean selected) {
		if (selected && !selectedItems.contains(item)) { // enable item
			List tmpList = findItemsOfSameApp(item);

			if (tmpList != null) {
				for (int i = 0; i < tmpList.size(); i++) {
					((LockerItem) tmpList.get(i)).enabled = true;
					selectedItems.add(tmpList.get(i));
				}
			} else {
				item.enabled = true;
				selectedItems.add(item);
			}
		}

		// Deselecting removes all same-package items and clears their enabled flag.
		if (!selected) { // disable item
			List tmpList = findItemsOfSameApp(item);

			if (tmpList != null) {
				for (int i = 0; i < tmpList.size(); i++) {
					((LockerItem) tmpList.get(i)).enabled = false;
					selectedItems.remove(tmpList.get(i));
				}
			} else {
				item.enabled = false;
				selectedItems.remove(item);
			}
		}

		// The lock button is enabled exactly when at least one item is selected.
		if (selectedItems.size() > 0) {
			lockButton.setEnabled(true);
		} else {
			lockButton.setEnabled(false);
		}
	}

	// filter items in the list adapter by label
	private void filterItems(String query) {
		if (adapter == null) {
			return;
		}

		// Locale.US lowercasing keeps the case-insensitive match independent of the device locale.
		query = query.trim();
		searchQuery = query.toString().toLowerCase(Locale.US);

		// An empty query shows every row; otherwise rows match by substring, e.g. "ma" matches
		// both "Maps" and "Gmail".
		if (query.equals("")) {
			displayedItems.clear();
			displayedItems.addAll(allItems);
		} else {
			displayedItems.clear();

			for (int i = 0; i < allItems.size(); i++) {
				if (((LockerItem) allItems.get(i)).getLabel().toLowerCase(Locale.US)
						.contains(searchQuery)) {
					displayedItems.add(allItems.get(i));
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Puts enabled items first; equal groups compare as 0, and Collections.sort is stable, so the
	 * loaded order is kept within each group.
	 */
	private void sortSelectedFirst(List list) {
		Collections.sort(list, new Comparator() {
			public int compareSelectedFirst(LockerItem item1, LockerItem item2) {
				if (item1.enabled) {
					if (item2.enabled) {
						return 0;
					} else {
						return -1;
					}
				} else {
					if (item2.enabled) {
						return 1;
					} else {
						return 0;
					}
				}
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareSelectedFirst((LockerItem) lhs, (LockerItem) rhs);
			}

		});
	}

	// runs once both the app group and the locked items have been loaded
	private void populateList() {
		// The first callback to arrive leaves loadedCount at 1 and returns here; the second one
		// builds the list, whichever order they come in.
		if ((lockerGroup == null) || (loadedCount != 2)) {
			return;
		}

		if (lockerGroup != null && loadedCount == 2) {
			progressWheel.setVisibility(View.GONE);
			displayedItems = lockerGroup.getItems();

			// preselect the items that are already locked
			if (lockedItems != null) {
				for (int i = 0; i < displayedItems.size(); i++) {
					for (int j = 0; j < lockedItems.size(); j++) {
						if (((LockerItem) lockedItems.get(j)).packageName
								.equals(((LockerItem) displayedItems.get(i)).packageName)) {
							((LockerItem) displayedItems.get(i)).enabled = true;
							selectedItems.add(displayedItems.get(i));
							break;
						}
					}
				}
			}

			initialSelectedItems.addAll(selectedItems);
			sortSelectedFirst(displayedItems);
			// The copy is taken after sorting, so restoring rows after a search keeps selected
			// rows first.
			allItems = new ArrayList(displayedItems);

			int selectedCount = selectedItems.size();

			if (selectedCount > 0) {
				lockButton.setEnabled(true);
			} else {
				lockButton.setEnabled(false);
			}

			// The header shows how many items were preselected, through an HTML-formatted string.
			headerText1.setText(Html.fromHtml(getString(
					R.string.applock_pre_header_text1, selectedCount)));
			// The adapter is created only here, which makes filterItems and the list refresh in
			// closeSearch do nothing before data arrives.
			adapter = new LockerAdapter();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * The result arrives in onActivityResult, which ignores the request code.
	 */
	private void startPasswordSetup() {
		Intent intent = InitializationPasswordActivity.createIntent(AppLockPreActivity.this);
		startActivityForResult(intent, 0);
	}

	private void lockSelectedAndOpen() {
		// Locks every selected item, then starts the lock screen from the application context and
		// finishes this screen.
		AppLockManager.getInstance().lock((LockerItem[]) selectedItems.toArray(new LockerItem[0]));

		Context context = SecurityApplication.getAppContext();
		Intent intent;

		intent = AppLockActivity.createIntent(context, false, true);
		context.startActivity(intent);

		// statistics
		Statistics101Bean bean = new Statistics101Bean();

		bean.operateId = "lock_app_enter";
		StatisticsReporter.report(bean);
		AppLockPreActivity.this.finish();
	}

	/**
	 * Returns true only when usage access is missing on a Lollipop-level device. The MR1 check
	 * comes first, so the V21 check runs only when IS_LOLLIPOP_MR1 is false; when neither flag is
	 * set, no check is needed.
	 */
	private boolean needsUsagePermission() {
		boolean needsCheck = false;

		if (PlatformConfig.IS_LOLLIPOP_MR1) {
			needsCheck = !SystemUtils.hasUsageAccessV22(getApplicationContext());
		} else if (PlatformConfig.IS_LOLLIPOP) {
			needsCheck = !SystemUtils.hasUsageAccessV21(getApplicationContext());
		}

		return needsCheck;
	}

	/**
	 * Switches the screen to confirmation mode and shows only the selected rows; allItems is left
	 * unchanged.
	 */
	private void enterLastStep() {
		isLastStep = true;
		headerText1.setText(R.string.applock_pre_header_last_step_text1);
		headerText2.setText(R.string.applock_pre_header_last_step_text2);
		titleBar.setVisibility(View.VISIBLE);
		rightTitle.getRightButton().setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
		// Search is closed and hidden, so back handling goes straight to the exit dialog.
		isSearching = false;
		lockButton.icon.setImageResource(R.drawable.fragment_enable_super_button_label);

		// only show selected items, hide all others and show them all selected
		if (displayedItems != null) {
			// Iterating backwards means each removal shifts only indexes already visited.
			for (int i = displayedItems.size() - 1; i >= 0; i--) {
				if (!((LockerItem) displayedItems.get(i)).enabled) {
					displayedItems.remove(i);
				}
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Statistics 101 for last Step
		Statistics101Bean statistics100Bean = new Statistics101Bean();
		statistics100Bean.operateId = "lock_set_pop";
		statistics100Bean.entrance = "5";
		StatisticsReporter.report(statistics100Bean);
	}

	/**
	 * Opens the system usage access settings, starts the 500 ms polling and schedules a 60000 ms
	 * (60 second) timeout.
	 */
	private void startUsageCheck() {
		SystemUtils.openUsageAccessSettings(SecurityApplication.getAppContext());
		handler.sendEmptyMessageDelayed(0, 500);
		// 打开安全属性设置页面超时
		handler.sendEmptyMessageDelayed(1, 60000);
	}

	/**
	 * Returns true only in last-step mode with usage access granted; in that case it also locks,
	 * opens the lock screen and reports success. Both the handler and onResume call it.
	 */
	private boolean checkUsagePermissionAndFinish() {
		boolean checkResult = false;

		if (isLastStep) {
			if (PlatformConfig.IS_LOLLIPOP_MR1) {
				checkResult = SystemUtils.hasUsageAccessV22(getApplicationContext());
			} else if (PlatformConfig.IS_LOLLIPOP) {
				checkResult = SystemUtils.hasUsageAccessV21(getApplicationContext());
			}

			if (checkResult) {
				lockSelectedAndOpen();
				reportLockSuccess();
			}
		}

		return checkResult;
	}

	private void reportLockSuccess() {
		Statistics101Bean bean = Statistics101Bean.create();

		bean.operateId = "lock_sta_suc";
		StatisticsReporter.report(bean);
	}

	/**
	 * Built once and reused. Its height is 172 dp turned into pixels, e.g. 344 px at density 2.0.
	 * Cancel leaves the screen; back only reports.
	 */
	private void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new ConfirmStyle2Dialog(this);
			exitDialog.setContentHeight((int) (172 * getResources().getDisplayMetrics().density));
			exitDialog.setTitleRes(R.string.applock_pre_dialog_title);
			exitDialog.setMessageRes(R.string.applock_pre_dialog_content);
			exitDialog.setCancelRes(R.string.applock_pre_dialog_cancel);
			exitDialog.setConfirmRes(R.string.applock_pre_dialog_confim);
			exitDialog.setCanceledOnTouchOutside(true);
			exitDialog.setButtonListener(new ConfirmDialog.ButtonListener() {
				@Override
				public void onBack() {
					// Statistics 101
					Statistics101Bean statistics100Bean = new Statistics101Bean();

					statistics100Bean.operateId = "lock_sta_back";
					statistics100Bean.entrance = "1";
					StatisticsReporter.report(statistics100Bean);
				}

				@Override
				public void onCancel() {
					finish();

					// Statistics 101
					Statistics101Bean statistics100Bean = new Statistics101Bean();

					statistics100Bean.operateId = "lock_sta_back";
					statistics100Bean.entrance = "2";
					StatisticsReporter.report(statistics100Bean);
				}

				@Override
				public void onConfirm() {
				}
			});
		}

		// Showing only when not already visible avoids a second show and a second report.
		if (!exitDialog.isShowing()) {
			exitDialog.showFixedHeight();

			// statistics
			Statistics101Bean statistics100Bean = new Statistics101Bean();

			statistics100Bean.operateId = "lock_sta_show";
			StatisticsReporter.report(statistics100Bean);
		}
	}

	/**
	 * Returns whether search was open, so callers use back for closing search before leaving; when
	 * it was open, the full list is restored.
	 */
	private boolean closeSearch() {
		boolean wasSearching = false;

		if (isSearching) {
			titleBar.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			searchBar.clearText();
			searchBar.showKeyboard();
			isSearching = false;
			wasSearching = true;

			if (adapter != null) {
				displayedItems.clear();
				displayedItems.addAll(allItems);
				adapter.notifyDataSetChanged();
			}
		}

		return wasSearching;
	}

	private void reportNextClick() {
		Statistics101Bean bean = Statistics101Bean.create();

		bean.operateId = "lock_next_cli";
		StatisticsReporter.report(bean);
	}

	/**
	 * Swaps the title bar for the search bar, focuses it and toggles the soft keyboard open.
	 */
	@Override
	public void onRightClick() {
				titleBar.setVisibility(View.INVISIBLE);
				searchBar.setVisibility(View.VISIBLE);
				searchBar.requestFocus();
				
				final InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
				isSearching = true;

				// Statistics
				Statistics101Bean bean = new Statistics101Bean();

				bean.operateId = "lock_sea_cli";
				bean.entrance = "1";
				StatisticsReporter.report(bean);
	}

	/**
	 * Acts only on RESULT_OK with the has-password extra set to true; with usage access missing it
	 * shows the last step, otherwise it locks straight away.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// get callback
			if (data != null) {
				boolean hasPw = data.getBooleanExtra("intent_extra_has_password", false);

				if (hasPw) {
					if (needsUsagePermission()) {
						enterLastStep();
					} else {
						lockSelectedAndOpen();
					}
				}
			}

			break;

		case Activity.RESULT_CANCELED:
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search first, then asks for confirmation in last-step mode, and
		// otherwise leaves normally.
		if (!closeSearch()) {
			if (isLastStep) {
				showExitDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Before the last step the button starts password setup; in it, the button sends the user
		// to usage access settings.
		if (v == lockButton) {
			if (isLastStep) {
				startUsageCheck();
				// statistics 101
				Statistics101Bean statistics100Bean = new Statistics101Bean();

				statistics100Bean.operateId = "lock_sta_con";
				StatisticsReporter.report(statistics100Bean);

				reportNextClick();
			} else {
				startPasswordSetup();
			}
		}
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applockpre_layout);
		// The icon loader registration here is undone in onDestroy.
		AppIconLoader.init(this);
		AppIconLoader.getInstance().register((Object) this);
		onLeftClick();

		// The two loads may finish in either order; see populateList.
		AppLockManager.getInstance().loadLockerGroup(new AppLockCallback() {
			@Override
			public void onGroupLoaded(LockerGroup group) {
				lockerGroup = group;
				loadedCount++;
				populateList();
			}
		});

		AppLockManager.getInstance().loadLockedItems(new AppLockCallback() {
			@Override
			public void onLockedItemsLoaded(List list) {
				lockedItems = list;
				loadedCount++;
				populateList();
			}
		});

		// Statistics
		Statistics101Bean bean = new Statistics101Bean();

		bean.operateId = "lock_set_pop";
		bean.entrance = "1";
		StatisticsReporter.report(bean);
	}

	@Override
	public void onDestroy() {
		AppIconLoader.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning to the screen, e.g. from the settings page, cancels any pending poll or
		// timeout and checks once. If access is still missing, polling stays stopped until the
		// button is pressed again.
		handler.removeMessages(0);
		handler.removeMessages(1);
		checkUsagePermissionAndFinish();
	}

	/**
	 * Reads displayedItems directly, so changes to that list show after notifyDataSetChanged.
	 */
	class LockerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (displayedItems == null) ? 0 : displayedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return (displayedItems == null) ? null : displayedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Each row view is inflated once, and its listener reads currentHolder.item, which is
			// rebound below on each getView call. A recycled row therefore acts on the item it
			// currently shows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_applock_item, parent,
						false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.activity_applock_item_icon);
				holder.appName = (TextView) convertView
						.findViewById(R.id.activity_applock_item_appname);
				holder.selectBox = (GroupSelectBox) convertView
						.findViewById(R.id.activity_applock_item_selectbox);
				holder.selectBox.setImageSource(R.drawable.ic_check_off, R.drawable.common_icon_hook,
						R.drawable.ic_check_on);
				final ViewHolder currentHolder = holder;
				holder.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows cannot be toggled in last-step mode.
						if (!isLastStep) {
							if (currentHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
								currentHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
								setItemSelected(currentHolder.item, false);
							} else {
								currentHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
								setItemSelected(currentHolder.item, true);
							}

							// Redraws all rows so that other rows of the same package show their
							// new state.
							notifyDataSetChanged();
						}
					}
				};
				holder.selectBox.setOnClickListener(holder.clickListener);
				convertView.setOnClickListener(holder.clickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item = (LockerItem) getItem(position);

			AppIconLoader.getInstance().loadAppIcon(holder.item.packageName, holder.icon);

			// Highlights the first match of the query, e.g. label "Gmail" and query "ma" give
			// locate 1 and a span over characters 1 to 3.
			if (searchQuery.equals("")) {
				holder.appName.setText(holder.item.getLabel());
			} else {
				SpannableString mSpannableString = new SpannableString(holder.item.getLabel());
				int locate = holder.item.getLabel().toLowerCase(Locale.US).indexOf(searchQuery);

				if (locate != -1) {
					mSpannableString.setSpan(highlightSpan, locate, locate + searchQuery.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.appName.setText(mSpannableString);
			}

			// Enabled rows use MULT_SELECTED in last-step mode and ALL_SELECTED otherwise.
			if (holder.item.enabled) {
				if (isLastStep) {
					holder.selectBox.setState(GroupSelectBox.SelectState.MULT_SELECTED);
				} else {
					holder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
				}
			} else {
				holder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
			}
			ViewGroup.LayoutParams lp = holder.selectBox.getLayoutParams();

			// In last-step mode the select box becomes a fixed square of 52 scaled by
			// ScreenUtils.density, e.g. 156 px at 3.0; otherwise it wraps its content.
			if (isLastStep) {
				lp.width = (int) (52 * ScreenUtils.density);
				lp.height = (int) (52 * ScreenUtils.density);
			} else {
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			holder.selectBox.setLayoutParams(lp);
			convertView.setBackgroundColor(0xFFF5F7FA);

			return convertView;
		}

		/**
		 * Caches a row's views, the item it currently shows and its single click listener.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView appName;
			public GroupSelectBox selectBox;
			public LockerItem item;
			public View.OnClickListener clickListener;
		}
	}
}
