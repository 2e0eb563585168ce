/*
 * Shows one app's detail page: its name, formatted size and icon, plus a list of its
 * sensitive-permission groups. All of it is read from the shared ScanGroup held by
 * PermissionInfoLoader, which loadAppDetail must fill before the view is created. Two buttons open
 * the system uninstall flow (and report a statistics event) or the app's settings screen. A
 * package-removed listener, registered in onCreate and dropped in onDestroy, closes the activity
 * when the shown package is removed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import java.util.List;
import java.util.Map;

public class PermissionDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by loadAppDetail: label holds the package name, name the display label, packageName
     * the formatted APK size and items the group rows.
     */
    private ScanGroup info;
    private ClickGuard clickGuard = new ClickGuard();

    private EventListener<PackageRemovedEvent> packageRemovedListener = new EventListener<PackageRemovedEvent>() {
        @Override
        public void onEvent(PackageRemovedEvent event) {
            String pn = event.getPackageName();
            if (TextUtils.isEmpty(pn)) {
                return;
            }
            // Only the removal of the package on screen closes the activity; other removals and
            // empty names are ignored.
            if (info != null && pn.equals(info.label)) {
                getActivity().finish();
            }
        }
    };

    /**
     * Arguments are empty; the shown app comes from PermissionInfoLoader, not from the bundle.
     */
    public static PermissionDetailFragment newInstance() {
        PermissionDetailFragment fragment = new PermissionDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // info is non-null here, since the listeners are attached only when it was loaded. Quick
        // repeat taps are dropped, and so is every tap once the package is no longer installed.
        if (clickGuard.isQuickClick(v) || !SystemUtils.isPackageInstalled(getActivity(), info.label)) {
            return;
        }
        switch (id) {
            case R.id.tv_app_uninstall:
                SystemUtils.startUninstallIntent(getActivity(), Uri.parse("package:" + info.label));
                Statistics101Bean statis = new Statistics101Bean();
                statis.operateId = "prire_cninstall_cli";
                // Package name and display name joined with '#'.
                statis.statisticsObject = info.label + "#" + info.name;
                StatisticsReporter.report(statis);
                break;
            // Any other id falls here; tv_app_info is the only other view wired to this listener,
            // and it opens the system app-details screen.
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + info.label));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the listener lives only as long as the
        // fragment.
        SecurityApplication.getEventBus().register(packageRemovedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permission_detail_app, container, false);
        // A null result leaves the layout blank, with no click listeners set.
        info = PermissionInfoLoader.getInstance().getDetailInfo();
        if (info != null) {
            TextView tvName = (TextView) v.findViewById(R.id.tv_app_name);
            // Falls back to the package name when the display label is empty.
            tvName.setText(TextUtils.isEmpty(info.name) ? info.label : info.name);

            TextView tvSize = (TextView) v.findViewById(R.id.tv_app_size);
            // info.packageName carries the formatted size string, not a package name.
            tvSize.setText(String.format(getResources().getString(R.string.permission_detail_size), info.packageName));

            ImageView imageView = (ImageView) v.findViewById(R.id.iv_permission_app_icon);
            imageView.setImageDrawable(SystemUtils.getPackageIcon(getActivity(), info.label));

            ((TextView) v.findViewById(R.id.tv_app_uninstall)).setOnClickListener(this);
            ((TextView) v.findViewById(R.id.tv_app_info)).setOnClickListener(this);

            ListView listv = (ListView) v.findViewById(R.id.lv_container);
            // Each row is a Map built by loadAppDetail.
            listv.setAdapter(new AppListAdapter(getActivity(), info.items));

        }
        return v;
    }

    //注销
    @Override
    public void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(packageRemovedListener);
    }

    /**
     * Caches a row's three views so recycled rows skip findViewById.
     */
    class AppViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
    }

    /**
     * Each item must be a Map with an Integer drawable id under icon and strings under group and
     * desc.
     */
    class AppListAdapter extends BaseAdapter {

        private Context context;
        private List items;

        AppListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            AppViewHolder holder;
            // A new row is inflated only when there is no recycled view; a recycled one brings its
            // holder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.permission_app_item, viewGroup, false);
                holder = new AppViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_app_title);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_app_desc);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
            }

            Map item = (Map) items.get(i);
            holder.icon.setImageDrawable(context.getResources().getDrawable((Integer) item.get("icon")));
            holder.title.setText((String) item.get("group"));
            holder.desc.setText((String) item.get("desc"));

            return convertView;
        }
    }

}
