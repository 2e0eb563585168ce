/*
 * Shows the permission groups as a list and, on a tap, hands the chosen group's items to the host
 * PermissionListActivity. onCreateView starts a spinner and calls SensitiveAppManager.postGroups.
 * The groups arrive through the bus listener registered in onCreate, which passes them to showList
 * to hide the spinner and install a new adapter. The host is cached in onActivityCreated and used
 * by onResume to set the page title, and onItemClick also reports each tap to statistics.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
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
import com.elrevex.security.scan.permission.PermissionListActivity;

import java.util.List;

public class PermissionListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private ListView listView;
    private ProgressWheel progressWheel;

    /**
     * Shows every PermissionListEvent list it receives and needs the views from onCreateView; it
     * is registered in onCreate and removed in onDestroy.
     */
    private EventListener eventListener = new EventListener<PermissionListEvent>() {
        @Override
        public void onEvent(PermissionListEvent event) {
            showList(event.items);
        }
    };

    PermissionAdapter adapter;

    private PermissionListActivity activity;

    /**
     * Adapter over PermissionGroup items; getItemId is just the position.
     */
    class PermissionAdapter extends BaseAdapter {
        private Context context;
        private List items;

        PermissionAdapter(Context context, List items) {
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
            PermissionHolder holder;

            // Views are inflated and looked up only for a new row; recycled rows reuse the
            // PermissionHolder stored in their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.permission_list_permission_item, parent, false);

                holder = new PermissionHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_permission_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_permission_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_permission_count);

                convertView.setTag(holder);
            } else {
                holder = (PermissionHolder) convertView.getTag();
            }

            PermissionGroup group = (PermissionGroup) getItem(position);
            // The drawable is loaded through the fragment's activity, so the fragment must be
            // attached. The 0.75 scale is set on every bind, drawing each icon at three quarters
            // of its size.
            holder.icon.setImageDrawable(getActivity().getResources().getDrawable(group.iconRes));
            holder.icon.setScaleX(0.75f);
            holder.icon.setScaleY(0.75f);
            holder.nameView.setText(group.title);
            holder.countView.setText(String.valueOf(group.count));

            return convertView;
        }
    }

    class PermissionHolder extends BaseViewHolder {
        ImageView icon;
        TextView nameView;
        TextView countView;
    }


    /**
     * Needs listView and progressWheel from onCreateView; each call replaces the adapter with one
     * over the new list.
     */
    private void showList(List items) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter = new PermissionAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

    }

    /**
     * Sets an empty arguments bundle; this fragment reads no arguments.
     */
    public static PermissionListFragment newInstance() {
        final PermissionListFragment fragment = new PermissionListFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached for onResume, which follows this call in the lifecycle; the cast requires the
        // host to be a PermissionListActivity.
        activity = (PermissionListActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(eventListener );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission_list_app, container, false);

        listView = (ListView) rootView.findViewById(R.id.lv_container);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.privacy_progress_wheel);
        progressWheel.setBarColor(getResources().getColor(R.color.safe_shallow));
        progressWheel.startSpinning();

        // Only requests the groups; the list appears when the listener above receives them.
        SensitiveAppManager.getInstance().postGroups();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(eventListener );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches the host to the tapped group's title and items, then reports the tap with the
        // group's type as the entrance value.
        PermissionListActivity activity = (PermissionListActivity) getActivity();
        PermissionGroup group = (PermissionGroup) adapter.getItem(position);
        activity.showTitle(group.title);
        activity.setData(group.items);
        activity.hideMore();

        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "bypri_item_cli";
        bean.entrance = String.valueOf(group.type);
        StatisticsReporter.report(bean);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the group-page title and subtitle are set again whenever this
        // fragment comes back to the front.
        activity.showTitleAndSubtitle(getResources().getString(R.string.permission_list_group_privacy_title),
                getResources().getString(R.string.permission_list_group_privacy_desc));
    }
}
