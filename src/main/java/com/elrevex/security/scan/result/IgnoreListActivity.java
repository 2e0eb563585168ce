/*
 * Lists the apps saved in the white-list store and lets the user remove each one. onCreate reads
 * the saved list and either shows a hint for an empty list or a header plus an adapter over the
 * package array. A delete reloads the array from the store and either redraws the rows or switches
 * to the empty hint. start opens the page from any context and reports the entry type.
 */
package com.elrevex.security.scan.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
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

import unnamed.ScanEventReporter;
import unnamed.SystemUtils;
import unnamed.ViewFinder;
import unnamed.WhiteListStore;

/**
 * 忽略列表
 */
public class IgnoreListActivity extends BaseActivity {
    /**
     * Caches a row's views in the row's tag so recycled rows skip the lookups.
     */
    static class AppViewHolder {
        public ImageView icon;
        public TextView nameView;
        public View deleteButton;

        private AppViewHolder() {}
    }

    static class IgnoreAdapter extends BaseAdapter {
        private IgnoreListActivity activity;
        /**
         * Replaced with a fresh read from the store after every delete.
         */
        private String[] ignoredApps;

        public IgnoreAdapter(IgnoreListActivity activity, String[] ignoredApps) {
            this.activity = activity;
            this.ignoredApps = ignoredApps;
        }

        public String getAppPackage(int position) {
            return ignoredApps[position];
        }

        @Override
        public int getCount() {
            // A null array counts as no rows.
            return ignoredApps == null ? 0 : ignoredApps.length;
        }

        @Override
        public Object getItem(int position) {
            return getAppPackage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // New rows are inflated and get a holder; recycled rows reuse the holder stored in
            // their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ignore_list_item, parent, false);
                holder = new AppViewHolder();
                holder.icon = (ImageView) ViewFinder.find(convertView, R.id.iv_icon);
                holder.nameView = (TextView) ViewFinder.find(convertView, R.id.tv_app_name);
                holder.deleteButton = ViewFinder.find(convertView, R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            String pkg = getAppPackage(position);
            holder.icon.setImageDrawable(SystemUtils.getPackageIcon(activity, pkg));
            holder.nameView.setText(SystemUtils.getPackageLabel(activity, pkg));
            // A new listener is set on every bind, which replaces the one from the row's previous
            // position, so it removes the package the row shows now.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhiteListStore.removeFromWhiteList(activity, pkg);
                    // Reloads from the store instead of editing the array, so the rows match what
                    // was saved.
                    ignoredApps = WhiteListStore.getWhiteList(activity);
                    // When the last app is removed the list is hidden behind the hint and is not
                    // redrawn.
                    if (ignoredApps == null || ignoredApps.length == 0) {
                        activity.showEmptyHint();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

    private ListView listView;

    private void showEmptyHint() {
        ViewFinder.find(this, R.id.tv_hint).setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, IgnoreListActivity.class);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        ScanEventReporter.reportIgnoreEnter(type);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setSupportActionBar(toolbar);

        int colorBlack = getResources().getColor(R.color.white);
        toolbar.setTitleTextColor(colorBlack);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.scan_result_ignore_list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        setupToolbar();

        listView = (ListView) ViewFinder.find(this, R.id.lv_apps);
        String[] ignoredApps = WhiteListStore.getWhiteList(this);
        // A null or empty list shows only the hint. Otherwise a header hint goes above the rows
        // and the standalone hint is hidden.
        if (ignoredApps == null || ignoredApps.length <= 0) {
            showEmptyHint();
        } else {
            TextView hintView = (TextView) LayoutInflater.from(this).inflate(R.layout.ignore_list_hint, listView, false);
            hintView.setGravity(Gravity.LEFT);
            listView.addHeaderView(hintView);
            IgnoreAdapter adapter = new IgnoreAdapter(this, ignoredApps);
            listView.setAdapter(adapter);

            ViewFinder.find(this, R.id.tv_hint).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar acts like back, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
