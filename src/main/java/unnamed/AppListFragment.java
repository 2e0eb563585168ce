/*
 * Shows a list of apps, each with its permission count, and opens a detail screen when a row is
 * tapped. newInstance builds the fragment with a from_permission flag. onCreateView reads that
 * flag, starts a spinner and asks SensitiveAppManager for either the normal or the sensitive
 * refresh. Two event-bus listeners are registered in onCreate and removed in onDestroy, and the
 * flag decides which one acts: PermissionLoadedEvent when false, AppListEvent when true. The
 * acting listener hands its list to showList, which hides the spinner and installs a fresh
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.elrevex.security.activity.view.ProgressWheel;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.permission.PermissionDetailActivity;
import com.elrevex.security.scan.permission.PermissionListActivity;
import com.elrevex.security.scan.permission.bean.AppBean;

import java.util.List;

public class AppListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ProgressWheel progressWheel;
    private AppAdapter adapter;

    /**
     * Read from the arguments only in onCreateView, so it stays false for any event delivered
     * before the view is created.
     */
    private boolean fromPermission;
    /**
     * Acts only when the list was not opened from permissions. Besides showing the list, it
     * reports the item count to the host, which must be a PermissionListActivity or the cast
     * throws.
     */
    private EventListener eventListener = new EventListener<PermissionLoadedEvent>() {

        @Override
        public void onEvent(PermissionLoadedEvent event) {
            if (!fromPermission) {
                showList(event.items);
                ((PermissionListActivity) getActivity()).showAppCount(event.items.size());
            }
        }

    };

    /**
     * Acts only when opened from permissions, and shows the list without reporting a count.
     */
    private EventListener secondEventListener = new EventListener<AppListEvent>() {
        @Override
        public void onEvent(AppListEvent event) {
            if (fromPermission) {
                showList(event.items);
            }
        }
    };

    /**
     * Adapter over a list of AppBean items; getItemId is just the position.
     */
    class AppAdapter extends BaseAdapter {
        private Context context;
        private List items;

        AppAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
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
            AppHolder holder;

            // Views are inflated and looked up only for a new row; recycled rows reuse the
            // AppHolder stored in their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.permission_list_item, parent, false);

                holder = new AppHolder();
                holder.newSignIcon = (ImageView) convertView.findViewById(R.id.iv_app_new_sig);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_app_count);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);

                convertView.setTag(holder);
            } else {
                holder = (AppHolder) convertView.getTag();
            }

            AppBean bean = (AppBean) getItem(position);
            // Both branches are needed because a recycled row may still show the marker from its
            // previous item.
            if (bean.isNew) {
                holder.newSignIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newSignIcon.setVisibility(View.GONE);
            }

            Drawable icon = SystemUtils.getPackageIcon(context, bean.packageName);
            holder.appIcon.setImageDrawable(icon);
            holder.countView.setText(String.valueOf(bean.permissionCount));
            // A null or empty label falls back to the package name, so a row with no label shows
            // its package name instead.
            holder.nameView.setText(TextUtils.isEmpty(bean.label) ? bean.packageName : bean.label);

            return convertView;
        }

    }

    /**
     * Caches the four child views of one row so getView skips findViewById on recycled rows.
     */
    class AppHolder extends BaseViewHolder {
        ImageView newSignIcon;
        ImageView appIcon;
        TextView nameView;
        TextView countView;
    }

    /**
     * Stores the flag in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreateView reads it back under the same key.
     */
    public static AppListFragment newInstance(boolean fromPermission) {
        final AppListFragment fragment = new AppListFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("from_permission", fromPermission);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs listView and progressWheel from onCreateView. Each call builds a new adapter that
     * holds the given list object itself rather than a copy.
     */
    private void showList(List items) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter = new AppAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the listeners live for the whole fragment lifetime and match the
        // unregister calls in onDestroy.
        SecurityApplication.getEventBus().register(eventListener );
        SecurityApplication.getEventBus().register(secondEventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission_list_app, container, false);

        listView = (ListView) rootView.findViewById(R.id.lv_container);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.privacy_progress_wheel);
        progressWheel.setBarColor(getResources().getColor(R.color.safe_shallow));
        progressWheel.startSpinning();

        fromPermission = getArguments().getBoolean("from_permission");

        // The flag picks which refresh runs; the list itself reaches this fragment only through
        // the listeners above.
        if (fromPermission) {
            SensitiveAppManager.getInstance().refreshNormal();
        } else {
            SensitiveAppManager.getInstance().refreshSensitive();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering both keeps the bus from calling showList on a destroyed fragment.
        SecurityApplication.getEventBus().unregister(eventListener );
        SecurityApplication.getEventBus().unregister(secondEventListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter installed by showList; clicks can only arrive after it is set, since
        // showList is also what installs this click listener.
        AppBean bean = (AppBean) adapter.getItem(position);

        Intent intent = new Intent(getActivity(), PermissionDetailActivity.class);
        intent.putExtra("key_group_app", bean);
        intent.putExtra("key_group", 1);
        startActivity(intent);
    }
}
