/*
 * Keeps the lists of installed apps with and without sensitive permissions and turns them into
 * event-bus events for the UI. setSensitiveFromIntent and setNormalApps fill the lists through
 * filterSensitive. loadAppBeans builds a sorted AppBean list on a new thread and posts it on the
 * main thread, as PermissionLoadedEvent or AppListEvent. postGroups groups the sensitive apps by
 * permission kind into a PermissionListEvent. A package-removed listener, registered once in the
 * constructor, takes the package out of the lists and reposts all three.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.permission.bean.AppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SensitiveAppManager {
    private static SensitiveAppManager instance; // 单例
    private Map groupIcons; // 权限图标
    private List sensitiveApps = new ArrayList(); // 有敏感权限的应用
    private List cachedGroups; // 缓存的应用列表
    private List normalApps; // 没有敏感权限的应用

    private SensitiveAppManager() {
        SecurityApplication.getEventBus().register(new EventListener<PackageRemovedEvent>() {
            @Override
            public void onEvent(PackageRemovedEvent event) {
                String packageName = event.getPackageName();
                // Reacts only when the removed package is in sensitiveApps; remove is by object,
                // so the matching package string is taken out of each list.
                if (sensitiveApps.size() > 0 && !TextUtils.isEmpty(packageName) && isSensitive(packageName)) {
                    if (sensitiveApps != null && sensitiveApps.size() > 0) {
                        sensitiveApps.remove(packageName);
                    }
                    if (normalApps != null && normalApps.size() > 0) {
                        normalApps.remove(packageName);
                    }
                    if (cachedGroups != null && cachedGroups.size() > 0) {
                        cachedGroups.remove(packageName);
                    }
                    // Groups and both app lists are reposted from the trimmed lists.
                    postGroups();
                    refreshSensitiveList();
                    refreshNormalList();
                }
            }
        });
        // Also resets cachedGroups, so the first load reads the stored list.
        initGroupIcons();
    }

    /**
     * 根据资源名称，获取资源ID
     */
    private int getResourceId(String name, String defType) {
        Context context = SecurityApplication.getAppContext();
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static SensitiveAppManager getInstance() {
        if (instance == null) {
            instance = new SensitiveAppManager();
        }
        return instance;
    }

    //如果App uninstall但是没有敏感权限，UI上就不能显示
    //安装的App来源于Intent，需要过滤
    private List filterSensitive(List source) {
        List filtered = new ArrayList();
        if (source != null && source.size() > 0) {
            // A package is dropped only when its label equals its package name and it has exactly
            // one sensitive permission; with pkg.a labelled pkg.a and two permissions it stays. A
            // null or empty source gives an empty list.
            for (String pkg : (List<String>) source) {
                String label = SystemUtils.getPackageLabel(SecurityApplication.getAppContext(), pkg);
                List permissions = SystemUtils.getSensitivePermissions(SecurityApplication.getAppContext(), pkg);
                if (label.equals(pkg) && permissions.size() == 1) {
                    continue;
                }
                filtered.add(pkg);
            }
        }
        return filtered;
    }

    /*
     * getPermissionGroup
     */
    private PermissionGroup permissionGroupOf(String permission) {
        if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            return PermissionGroup.CONTACT;// "contact";
        }

        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return PermissionGroup.LOCATION;// "location";
        }

        if (permission.equals(Manifest.permission.GET_ACCOUNTS) ||
                permission.equals(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) ||
                permission.equals(Manifest.permission.ACCOUNT_MANAGER)) {
            return PermissionGroup.ACCOUNT;
        }

        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            return PermissionGroup.ID;
        }

        // Every permission not matched above is counted as SMS.
        return PermissionGroup.SMS;
    }

    /*
     * getPermissionGroup & return resource string
     */
    private String groupLabel(String group) {
        //权限名称
        if (TextUtils.isEmpty(group)) {
            return "";
        }
        Context context = SecurityApplication.getAppContext();

        int id = getResourceId("permission_group_" + group, "string");
        // An unknown group name falls back to the account title.
        if (id == 0) {
            id = R.string.permission_group_account;
        }
        return context.getResources().getString(id);
    }

    private int groupIcon(String group) {
        if (TextUtils.isEmpty(group)) {
            return R.drawable.ic_launcher;
        }
        // group must be one of the five names put in initGroupIcons, since unboxing a missing
        // entry throws NullPointerException; permissionGroupOf only yields those names.
        return (Integer) groupIcons.get(group);
    }

    //缓存：应用名称、权限
    private List getCachedItems() {
        // The stored list is read only once per reset of cachedGroups. If sensitive apps exist,
        // the current list is then written back on its own thread, so this session compares with
        // the earlier list while the next load compares with this one.
        if (cachedGroups == null) {
            cachedGroups = AppComponents.getInstance().getAppStore().getPermissions();
            if (sensitiveApps != null && sensitiveApps.size() > 0) {
                // A copy, so later changes to sensitiveApps don't reach the stored list.
                final List snapshot = new ArrayList(sensitiveApps);
                new Thread(new Runnable() {
                    public void run() {
                        AppComponents.getInstance().getAppStore().replacePermissions(snapshot);
                    }
                }).start();
            }
        }
        return cachedGroups;
    }

    private void refreshNormalList() {
        loadAppBeans(normalApps, false);
    }

    private void refreshSensitiveList() {
        loadAppBeans(sensitiveApps, true);
    }

    private void initGroupIcons() {
        groupIcons = new HashMap();
        cachedGroups = null;
        groupIcons.put(PermissionGroup.ACCOUNT.name, R.drawable.ic_permission_account);
        groupIcons.put(PermissionGroup.LOCATION.name, R.drawable.ic_permission_location);
        groupIcons.put(PermissionGroup.CONTACT.name, R.drawable.ic_permission_contact);
        groupIcons.put(PermissionGroup.ID.name, R.drawable.ic_permission_id);
        groupIcons.put(PermissionGroup.SMS.name, R.drawable.ic_permission_sms);
    }

    public void setSensitiveFromIntent(Intent intent) {
        if (intent != null) {
            cachedGroups = null;
            // Clearing the cache makes the next load re-read the stored list against the new
            // sensitive set.
            sensitiveApps = filterSensitive(intent.getStringArrayListExtra("sensitive-apps"));
        }
    }

    public void setNormalApps(List apps) {
        // Null or empty input leaves normalApps as it was.
        if (apps != null && apps.size() > 0) {
            normalApps = filterSensitive(apps);
        }
    }

    public void loadAppBeans(final List targets, final boolean sensitive) {
        // With null or empty targets nothing is posted.
        if (targets != null && targets.size() > 0) {
            // Copied on the calling thread, so the worker is unaffected by later list changes.
            final List snapshot = new ArrayList(targets);
            new Thread(
                    new Runnable() {
                        public void run() {
                            List cache = getCachedItems();
                            Context context = SecurityApplication.getAppContext();
                            List beans = new ArrayList();
                            AppBean bean;
                            for (String pkg : (List<String>) snapshot) {
                                // Packages no longer installed are left out.
                                if (SystemUtils.isPackageInstalled(SecurityApplication.getAppContext(), pkg)) {
                                    bean = new AppBean();
                                    bean.label = SystemUtils.getPackageLabel(context, pkg);
                                    bean.packageName = pkg;
                                    List permissions = SystemUtils.getSensitivePermissions(context, pkg);
                                    bean.permissionCount = permissions.size();
                                    // An app is new only when a stored list exists and lacks it;
                                    // with an empty cache nothing is flagged.
                                    bean.isNew = cache.size() != 0 && !cache.contains(pkg);
                                    beans.add(bean);
                                }
                            }
                            // New apps come first, then more permissions first, then labels in
                            // reverse order ignoring case: with equal counts, Beta sorts before
                            // Alpha.
                            Collections.sort(beans, new Comparator<AppBean>() {
                                @Override
                                public int compare(AppBean o1, AppBean o2) {
                                    if (o1.isNew == o2.isNew) {
                                        if (o2.permissionCount == o1.permissionCount) {
                                            return o2.label.compareToIgnoreCase(o1.label);
                                        }
                                        return o2.permissionCount - o1.permissionCount;
                                    }
                                    return o1.isNew ? -1 : 1;
                                }
                            });

                            // Beans are built off the main thread, but the event is posted on it.
                            SecurityApplication.postToMain(new Runnable() {
                                public void run() {
                                    if (sensitive) {
                                        SecurityApplication.getEventBus().post(new PermissionLoadedEvent(beans));
                                    } else {
                                        SecurityApplication.getEventBus().post(new AppListEvent(beans));
                                    }
                                }
                            });

                        }
                    }
            ).start();
        }
    }

    //判断包是否有敏感权限
    public boolean isSensitive(String packageName) {
        return sensitiveApps != null && sensitiveApps.contains(packageName);
    }

    public int getSensitiveCount() {
        return sensitiveApps == null ? 0 : sensitiveApps.size();
    }

    public List getSensitiveApps() {
        // Returns the live list itself when set, so callers see later changes.
        return sensitiveApps == null ? new ArrayList() : sensitiveApps;
    }

    public void refreshSensitive() {
        loadAppBeans(sensitiveApps, true);
    }

    public void refreshNormal() {
        loadAppBeans(normalApps, false);
    }

    public void postGroups() {
        // With no sensitive apps, no PermissionListEvent is posted.
        if (sensitiveApps == null || sensitiveApps.size() <= 0) {
            return;
        }
        Context context = SecurityApplication.getAppContext();
        List groups = new ArrayList();
        Map itemsByGroup = new HashMap();
        for (String pkg : (List<String>) sensitiveApps) {
            String type;
            // Each package is listed once per group, so READ_CONTACTS and WRITE_CONTACTS put an
            // app under contact only one time.
            for (String permission : (List<String>) SystemUtils.getSensitivePermissions(context, pkg)) {
                type = permissionGroupOf(permission).name;
                if (itemsByGroup.get(type) == null) {
                    itemsByGroup.put(type, new ArrayList());
                }
                if (!((List) itemsByGroup.get(type)).contains(pkg)) {
                    ((List) itemsByGroup.get(type)).add(pkg);
                }
            }
        }
        // HashMap order is arbitrary, hence the sort by order below.
        Iterator iterator = itemsByGroup.keySet().iterator();
        while (iterator.hasNext()) {
            String type = (String) iterator.next();
            // The full name picks the top-level PermissionGroup data class; inside this class the
            // simple name means the nested enum.
            unnamed.PermissionGroup group = new unnamed.PermissionGroup();
            group.title = groupLabel(type);
            group.iconRes = groupIcon(type);
            group.count = ((List) itemsByGroup.get(type)).size();
            group.items = (List) itemsByGroup.get(type);
            group.order = PermissionGroup.getGroup(type).order;
            group.type = PermissionGroup.getGroup(type).id;

            groups.add(group);
        }
        Collections.sort(groups, new Comparator<unnamed.PermissionGroup>() {
            @Override
            public int compare(unnamed.PermissionGroup o1, unnamed.PermissionGroup o2) {
                // Ascending order gives contact, location, sms, account, id.
                return o1.order - o2.order;
            }
        });
        SecurityApplication.getEventBus().post(new PermissionListEvent(groups));
    }

    /**
     * name matches the keys in groupIcons and the resource suffixes; id and order differ, e.g. SMS
     * has id 2 and order 3.
     */
    enum PermissionGroup {
        CONTACT("contact", 1, 1),LOCATION("location", 3, 2),ACCOUNT("account",5,4),ID("id", 4, 5),SMS("sms", 2, 3);
        public String name;
        public int id;
        public int order;

        PermissionGroup(String name, int id, int order) {
            this.name = name;
            this.id = id;
            this.order = order;
        }

        /**
         * Any name that is not one of the other four maps to SMS.
         */
        static PermissionGroup getGroup(String type) {
            return type.equals(ACCOUNT.name) ? ACCOUNT :
                    (type.equals(CONTACT.name) ? CONTACT :
                            (type.equals(ID.name) ? ID :
                                    (type.equals(LOCATION.name) ? LOCATION : SMS)));
        }
    }
}
