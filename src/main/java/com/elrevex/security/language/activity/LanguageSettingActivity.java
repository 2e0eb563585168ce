/*
 * Shows the available language packages and lets the user switch to one or download one. The list
 * starts from the shared language manager's local list and is refreshed by events on the
 * application event bus. StringHolder and DownloadResult events re-read the manager's list, while
 * a successful HttpResponse replaces it with the response items. The activity registers on the bus
 * in initView and unregisters in onDestroy. Clicking a row switches to an installed language, or
 * starts a download-and-switch when the language is not installed and a network is available.
 */
package com.elrevex.security.language.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.common.ui.CommonTitle;

import java.util.ArrayList;

import unnamed.AppComponents;
import unnamed.HttpResponse;
import unnamed.LanguageBean;
import unnamed.DownloadResult;
import unnamed.LanguageManager;
import unnamed.NetworkUtil;
import unnamed.StringHolder;
import unnamed.ToastUtil;

public class LanguageSettingActivity extends BaseActivity implements CommonTitle.OnBackListener {
    private CommonTitle titleBar;
    private ListView listView;
    private LanguageAdapter adapter;

    private LanguageManager languageManager;
    /**
     * Shared with the adapter, which reports zero rows while this is null; the event handlers
     * replace it by reference rather than editing it.
     */
    private ArrayList<LanguageBean> languages = null;

    /**
     * A non-Activity context such as an application or service has no task to join, so
     * FLAG_ACTIVITY_NEW_TASK is added; starting an activity from such a context without it fails.
     */
    public static Intent createIntent(Context context, int entranceId) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        intent.putExtra("extra_for_enter_statistics", entranceId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void initView() {
        setContentView(R.layout.activity_language_setting);

        titleBar = (CommonTitle) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView);

        adapter = new LanguageAdapter(this);
        listView.setAdapter(adapter);

        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        titleBar.setTitleName(R.string.settings_language);
        titleBar.setOnBackListener(this);

        languageManager = AppComponents.getInstance().getLanguageManager();
        // Registering before fetchPackageList is called lets this activity receive events posted
        // as a result of that call.
        SecurityApplication.getEventBus().register(this);

        languages = languageManager.getPackageList();
        adapter.notifyDataSetChanged();

        // 刷新列表
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Without a network the list stays as the locally known one read just above.
            languageManager.fetchPackageList();
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void refresh() {
        titleBar.setTitleName(this.getResources().getString(R.string.settings_language));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            // the entrance value is read but not used
            intent.getIntExtra("extra_for_enter_statistics", 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so the bus stops delivering events to this
        // destroyed activity.
        SecurityApplication.getEventBus().unregister(this);
    }

    /**
     * The event's contents are not read; only the manager's current list is taken again and
     * redrawn.
     */
    public void onEventMainThread(StringHolder holder) {
        languages = languageManager.getPackageList();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(DownloadResult event) {
        languages = languageManager.getPackageList();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(HttpResponse response) {
        // A failed response leaves the shown list untouched; a successful one shows the response
        // items directly instead of the manager's list.
        if (response.isSuccess()) {
            languages = response.items;
            adapter.notifyDataSetChanged();
        }
    }

    class LanguageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            if (languages != null) {
                return languages.size();
            } else {
                return 0;
            }
        }

        public LanguageBean getLanguage(int position) {
            if (languages != null) {
                // Returns null only before the list is loaded; an out-of-range position still
                // throws from ArrayList.get.
                return languages.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int i) {
            return getLanguage(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids are not stable when the list is replaced.
            return i;
        }

        @Override
        public android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Holders are stored under a keyed tag, so a recycled row reuses its looked-up views
            // and the same view can also carry the click listener under a second key.
            if (view == null) {
                view = inflater.inflate(R.layout.language_list_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(R.id.tag_id_holder, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.tag_id_holder);
            }

            if (languages != null) {
                LanguageBean language = languages.get(i);
                holder.name.setText(language.getDisplayName());
                boolean current = language.isInUse();

                if (current) {
                    holder.name.setTextColor(getResources().getColor(R.color.security_setting_group_text_color));
                } else {
                    holder.name.setTextColor(getResources().getColor(R.color.security_setting_item_text_color));
                }

                // Order decides the icon: in use wins over downloading, downloading over not
                // installed. For example, a language that is in use and also downloading still
                // shows the on check mark.
                if (current) {
                    applyItemState(holder, false, R.drawable.ic_check_on);
                } else {
                    if (language.isDownloading()) {
                        applyItemState(holder, true, 0);
                    } else if (!language.isInstalled()) {
                        applyItemState(holder, false, R.drawable.common_download);
                    } else {
                        applyItemState(holder, false, R.drawable.ic_check_off);
                    }
                }

                // One listener is cached per row view and rebound to the current item, so a
                // recycled row never acts on the language it showed before.
                ItemClickListener listener = (ItemClickListener) view.getTag(R.id.tag_id_onclicklistener);
                if (listener == null) {
                    listener = new ItemClickListener();
                    view.setTag(R.id.tag_id_onclicklistener, listener);
                }
                listener.bind(language);
                view.setOnClickListener(listener);
            }

            return view;
        }

        /**
         * When downloading is true, img is ignored and the state icon is hidden behind the
         * progress wheel, which is why callers pass 0 there.
         */
        private void applyItemState(ViewHolder holder, boolean downloading, int img) {
            if (downloading) {
                holder.state.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.state.setImageResource(img);
                holder.state.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        }

        class ItemClickListener implements View.OnClickListener {

            private LanguageBean language;

            public ItemClickListener() {
            }

            public void bind(LanguageBean language) {
                this.language = language;
            }

            @Override
            public void onClick(android.view.View v) {
                // Clicks on the language in use or on one being downloaded do nothing.
                if (language.isInUse()) {
                    return;
                }

                if (language.isDownloading()) {
                    return;
                }

                if (language.isInstalled()) {
                    languageManager.switchLanguage(language.getLocaleKey());
                } else {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        String localeKey = language.getLocaleKey();

                        languageManager.downloadAndSwitch(localeKey, language.getDownloadUrl());

                        // The item's status is set locally and the list is redrawn at once, so the
                        // row changes before any manager event arrives.
                        language.setStatus(2);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no network only a toast is shown; nothing is downloaded and the row
                        // is unchanged.
                        ToastUtil.getInstance().showMessage(R.string.error_in_connection);
                    }
                }
            }
        }

        /**
         * Caches the three child views of a row, looked up once when the row is inflated.
         */
        class ViewHolder {

            public TextView name;
            public ImageView state;
            public ProgressWheel progress;

            ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.language_name);
                state = (ImageView) view.findViewById(R.id.language_state);
                progress = (ProgressWheel) view.findViewById(R.id.language_download_progress);
            }
        }
    }
}
