/*
 * Lists apps with a per-app switch and toggles each app through NotificationAppManager. onCreate
 * binds the back controls, shows a spinning wheel and starts an asynchronous query. The callback
 * moves to the main thread, hides the wheel, builds the adapter and only then installs the item
 * click listener, so the adapter exists before any click arrives. A click flips the bean's enabled
 * flag in place, tells the manager, and redraws just that row's switch icon. Each screen show and
 * each toggle is reported to StatisticsReporter.
 */
package com.elrevex.security.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseViewHolder;
import unnamed.NotificationAppManager;
import unnamed.NotificationAppsCallback;
import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;
import unnamed.SystemUtils;
import unnamed.ViewFinder;

public class NotificationManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private AppListAdapter adapter;
    private ProgressWheel loadingWheel;

    /**
     * Both the back button and the title text act as back.
     */
    private void bindBackButtons() {
        ViewFinder.findView(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewFinder.findView(this, R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadApps() {
        listView = (ListView) findViewById(R.id.lv_container);
        loadingWheel = (ProgressWheel) findViewById(R.id.notification_progress_wheel);
        loadingWheel.setBarColor(getResources().getColor(R.color.safe_shallow));
        loadingWheel.startSpinning();
        // The callback may arrive off the main thread, so all view work inside it is posted to the
        // main thread.
        NotificationAppManager.getInstance().queryApps(new NotificationAppsCallback() {
            @Override
            public void onAppsLoaded(final List list) {
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel is stopped only if it is still spinning; it is then hidden and
                        // the list shown in its place.
                        if (loadingWheel.isSpinning()) {
                            loadingWheel.stopSpinning();
                        }
                        loadingWheel.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter keeps the list it is given, so later changes made to those
                        // beans in onItemClick are seen by getView when rows are rebound.
                        adapter = new AppListAdapter(NotificationManagerActivity.this, list);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(NotificationManagerActivity.this);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        bindBackButtons();
        loadApps();
        Statistics101Bean showStatistics = Statistics101Bean.create();
        showStatistics.operateId = "notice_mana_show";
        StatisticsReporter.report(showStatistics);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The bean is changed directly. The adapter holds the same object, so rows that are
        // rebound later also show the new state.
        NotificationAppBean appBean = (NotificationAppBean) adapter.getItem(position);
        if (appBean.enabled) {
            appBean.enabled = false;
            // Disabling takes a single package name, while enabling takes a list, so the enable
            // branch wraps the one package in a one-element list.
            NotificationAppManager.getInstance().disableApp(appBean.packageName);
        } else {
            appBean.enabled = true;
            List<String> appList = new ArrayList<>();
            appList.add(appBean.packageName);
            NotificationAppManager.getInstance().enableApps(appList);
        }
        // The clicked row's holder comes from the tag set in getView. Only its switch icon is
        // updated, instead of refreshing the whole list.
        AppViewHolder holder = (AppViewHolder) view.getTag();
        holder.switchIcon.setImageResource(appBean.enabled ? R.drawable.security_settings_switch_on : R.drawable.security_settings_switch_off);
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "notice_app_cli";
        statistics101Bean.statisticsObject = appBean.packageName;
        // Entrance records the new state: "1" when the app has just been enabled, "2" when it has
        // just been disabled.
        statistics101Bean.entrance = appBean.enabled ? "1" : "2";
        StatisticsReporter.report(statistics101Bean);
    }

    /**
     * Caches a row's child views so getView does not look them up again when a row is reused.
     */
    class AppViewHolder extends BaseViewHolder {
        TextView appName;
        ImageView appIcon;
        ImageView switchIcon;
    }

    class AppListAdapter extends BaseAdapter {
        private List apps;
        private Context context;

        AppListAdapter(Context context, List apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder = null;
            // A row is inflated, and its holder attached as a tag, only when no recycled view is
            // passed in. Recycled rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notification_app_item, parent, false);
                holder = new AppViewHolder();
                holder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.switchIcon = (ImageView) convertView.findViewById(R.id.iv_app_switch);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }
            NotificationAppBean appBean = (NotificationAppBean) getItem(position);
            holder.appIcon.setImageDrawable(SystemUtils.getPackageIcon(context, appBean.packageName));
            // Falls back to the package name when the label is null or empty.
            holder.appName.setText(TextUtils.isEmpty(appBean.appLabel) ? appBean.packageName : appBean.appLabel);
            holder.switchIcon.setImageResource(appBean.enabled ? R.drawable.security_settings_switch_on : R.drawable.security_settings_switch_off);
            return convertView;
        }
    }
}
