/*
 * Shows either browser bookmarks or search history, chosen by the is_browser extra, with an ignore
 * button and a clean button. Ignore asks for confirmation in a dialog, turns off that history scan
 * in the settings, sets RESULT_OK and closes. Clean starts a cleaner on a new thread, and its
 * first count callback sets RESULT_OK and closes. The changed flag records whether either path
 * ran, and onDestroy reports a no-change event when it did not.
 */
package com.elrevex.security.scan.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;

import java.util.List;

import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.CardDialog;
import unnamed.BrowserEntry;
import unnamed.BrowserHistoryReader;
import unnamed.HistoryCleaner;
import unnamed.PrivacyIgnoreDialog;
import unnamed.ScanCallbacks;
import unnamed.ScanEventReporter;
import unnamed.SearchCleaner;
import unnamed.ViewFinder;

public class PrivacyHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups.
     */
    static class HistoryViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView descView;

        private HistoryViewHolder() {}
    }

    static class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List items;

        public HistoryAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.privacy_history_list_item, parent, false);
                holder = new HistoryViewHolder();
                holder.icon = (ImageView) ViewFinder.find(convertView, R.id.iv_icon);
                holder.titleView = (TextView) ViewFinder.find(convertView, R.id.tv_title);
                holder.descView = (TextView) ViewFinder.find(convertView, R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            // The list is expected to hold BrowserEntry objects; any other item fails at this
            // cast.
            BrowserEntry bean = (BrowserEntry) getItem(position);

            // A row with a URL shows it as a second line. Without one (null or empty, as
            // TextUtils.isEmpty checks) the line is hidden, which matters because recycled rows
            // may still show an old URL.
            if (!TextUtils.isEmpty(bean.url)) {
                holder.icon.setImageDrawable(bean.getIcon());
                holder.titleView.setText(bean.title);
                holder.descView.setText(bean.url);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setImageDrawable(bean.getIcon());
                holder.titleView.setText(bean.title);
                holder.descView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * true shows browser bookmarks and false search history. It is read in onCreate before
     * setupToolbar and loadHistory use it.
     */
    private boolean browser;
    /**
     * Set by either button path; onDestroy sends its no-change report only while this is false.
     */
    private boolean changed;
    /**
     * Ends the page on a count callback from a cleaner, whatever its progress and total values.
     */
    private ScanCallbacks.ScanCallback resultListener = new ScanCallbacks.ScanCallback() {
        @Override
        public void onCountChanged(int progress, int total) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(browser ? R.string.privacy_history_browser : R.string.privacy_history_search);
        }
    }

    /**
     * Starts the page for a result. setResult with RESULT_OK is called only in the clean callback
     * and in a confirmed ignore.
     */
    public static void start2(Activity activity, int requestcode, boolean browser) {
        Intent intent = new Intent(activity, PrivacyHistoryActivity.class);
        intent.putExtra("is_browser", browser);
        activity.startActivityForResult(intent, requestcode);
    }

    private void bindButtons() {
        ViewFinder.find(this, R.id.btn_ignore).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_clean).setOnClickListener(this);
    }

    private void loadBrowserHistory() {
        HistoryCleaner cleaner = new HistoryCleaner(this);
        cleaner.setListener(resultListener);
        // The cleaner runs on a new thread, and no reference to that thread is kept here.
        new Thread(cleaner).start();
    }

    private void loadSearchHistory() {
        SearchCleaner cleaner = new SearchCleaner(this);
        cleaner.setListener(resultListener);
        new Thread(cleaner).start();
    }

    private void loadHistory() {
        ListView listView = (ListView) ViewFinder.find(this, R.id.lv_history);
        if (browser) {
            List bookmarks = BrowserHistoryReader.getInstance().getBookmarks(this);
            HistoryAdapter historyAdapter = new HistoryAdapter(this, bookmarks);
            listView.setAdapter(historyAdapter);
        } else {
            List searches = BrowserHistoryReader.getInstance().getSearches(this);
            HistoryAdapter historyAdapter = new HistoryAdapter(this, searches);
            listView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than btn_ignore counts as the clean button; bindButtons binds only these
        // two.
        if (v.getId() == R.id.btn_ignore) {
            PrivacyIgnoreDialog dialog = PrivacyIgnoreDialog.newInstance(browser);
            dialog.setOnResultListener(new CardDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(CardDialog dialog, int button, String extra) {
                    // Only button -1 acts. Any other button leaves the page open and settings
                    // unchanged.
                    if (button == -1) {
                        changed = true;
                        // The first argument is 7 for browser and 6 for search, and the last is 2
                        // here and 1 for cleaning.
                        ScanEventReporter.reportCardDeal(browser ? 7 : 6, 3, 2);
                        AppSettings settings = AppComponents.getInstance().getSettings();
                        if (browser) {
                            // Ignoring here turns the scan of that history off.
                            settings.setBrowserHistoryEnabled(false);
                            ScanEventReporter.reportScanShow(false); // 忽略
                        } else {
                            settings.setSearchHistoryEnabled(false);
                            ScanEventReporter.reportSearchShow(false); // 忽略
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            });
            dialog.show(this);
        } else {
            // changed is set before cleaning starts, so onDestroy skips the no-change report even
            // if the cleaner never calls back.
            changed = true;
            ScanEventReporter.reportCardDeal(browser ? 7 : 6, 3, 1);
            if (browser) {
                ScanEventReporter.reportScanShow(true); // 清理
                loadBrowserHistory();
            } else {
                ScanEventReporter.reportSearchShow(true); // 清理
                loadSearchHistory();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_history);
        browser = getIntent().getBooleanExtra("is_browser", false);

        setupToolbar();
        bindButtons();
        loadHistory();
    }

    @Override
    public void onDestroy() {
        // true and false reports come from the clean and ignore paths; null is reported only when
        // neither ran.
        if (!changed) {
            if (browser) {
                ScanEventReporter.reportScanShow(null); // 无变化
            } else {
                ScanEventReporter.reportSearchShow(null); // 无变化
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
