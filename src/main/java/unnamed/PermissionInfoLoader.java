/*
 * Builds the detail data for one app. loadAppDetail asks SystemUtils for the package's sensitive
 * permissions and buckets them into contact, location, sms, account and id groups. Each group
 * becomes a row map with an icon id, a localized title and a bulleted list of permission labels,
 * all looked up by name in the app's resources. The result lives in one shared ScanGroup that
 * getDetailInfo returns, so the detail screen shows whichever app was loaded last.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.permission.bean.AppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionInfoLoader {
    private static PermissionInfoLoader instance;
    /**
     * One object reused for every load; loadAppDetail overwrites its fields rather than making a
     * new one.
     */
    private ScanGroup detailInfo = new ScanGroup();

    private PermissionInfoLoader() {

    }

    /**
     * 根据资源名称，获取资源ID
     */
    private int getResourceId(String name, String defType) {
        Context context = SecurityApplication.getAppContext();
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * 根据权限id得到权限描述字符串
     */
    private String getPermissionLabel(String permission) {
        // The full permission string serves as the string resource name; when none matches, the
        // label is empty and joinDescriptions drops it.
        return getStringResource(permission);
    }

    /**
     * 权限分组
     *
     * @param permissions 某应用申请的敏感权限
     */
    private Map groupPermissions(List permissions) {
        // LinkedHashMap keeps groups in the order their first permission appears, so
        // [ACCESS_FINE_LOCATION, READ_CONTACTS] yields location, then contact.
        Map results = new LinkedHashMap();

        // Permissions that fit none of the five branches are ignored, and a group's list is
        // created on its first permission.
        for (String permission : (List<String>) permissions) {
            String key;
            if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                key = "contact";
                if (results.get(key) == null) {
                    results.put(key, new ArrayList());
                }
                ((List) results.get(key)).add(getPermissionLabel(permission));
            } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                key = "location";
                if (results.get(key) == null) {
                    results.put(key, new ArrayList());
                }
                ((List) results.get(key)).add(getPermissionLabel(permission));
            } else if (permission.equals(Manifest.permission.READ_SMS) || permission.equals(Manifest.permission.RECEIVE_SMS) ||
                    permission.equals(Manifest.permission.RECEIVE_MMS) || permission.equals(Manifest.permission.RECEIVE_WAP_PUSH) ||
                    permission.equals(Manifest.permission.SEND_SMS) || permission.equals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE)) {
                key = "sms";
                if (results.get(key) == null) {
                    results.put(key, new ArrayList());
                }
                ((List) results.get(key)).add(getPermissionLabel(permission));
            } else if (permission.equals(Manifest.permission.GET_ACCOUNTS) ||
                    permission.equals(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) ||
                    permission.equals(Manifest.permission.ACCOUNT_MANAGER)) {
                key = "account";
                if (results.get(key) == null) {
                    results.put(key, new ArrayList());
                }
                ((List) results.get(key)).add(getPermissionLabel(permission));
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                //id:设备信息权限
                key = "id";
                if (results.get(key) == null) {
                    results.put(key, new ArrayList());
                }
                ((List) results.get(key)).add(getPermissionLabel(permission));
            }
        }

        return results;
    }

    public static PermissionInfoLoader getInstance() {
        if (instance == null) {
            instance = new PermissionInfoLoader();
        }
        return instance;
    }

    /**
     * 获取分组权限名称。
     */
    private String getGroupLabel(String group) {
        Context context = SecurityApplication.getAppContext();
        // The group key becomes the resource name, e.g. sms gives permission_group_sms. Each key
        // needs a matching string, since getString throws for id 0.
        int id = getResourceId("permission_group_" + group, "string");
        return context.getResources().getString(id);
    }

    /**
     * 格式化权限描述
     */
    private String joinDescriptions(List perms) {
        String des = "";
        // Each non-empty label becomes a bulleted line and the trailing newline is cut, so [A, "",
        // B] gives two lines with no newline at the end.
        if (perms.size() == 0) {
            return des;
        }
        StringBuilder descriptions = new StringBuilder();
        for (String perm : (List<String>) perms) {
            if (!TextUtils.isEmpty(perm)) {
                descriptions.append("\u00b7 ");
                descriptions.append(perm);
                descriptions.append("\n");
            }
        }
        des = descriptions.toString();
        // When every label was empty the builder stays empty, and this return avoids substring(0,
        // -1).
        if (des.isEmpty()) {
            return des;
        }
        return des.substring(0, des.length() - 1);
    }

    /**
     * 根據名稱得到String資源
     */
    private String getStringResource(String name) {
        Context context = SecurityApplication.getAppContext();

        int id = getResourceId(name, "string");
        // A missing resource yields an empty label, not an exception.
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);

    }


    /*
     * 通过权限组ID，获取图标
     */
    private int getGroupIconId(String group) {
        // Resolves ic_permission_<group> as a drawable; the result is 0 when absent.
        return getResourceId("ic_permission_" + group, "drawable");
    }

    //加载应用详情
    public void loadAppDetail(AppBean item) {
        detailInfo.name = item.label;
        // The fields are repurposed: label receives the package name and packageName the formatted
        // size, and the detail fragment reads them that way.
        detailInfo.label = item.packageName;
        detailInfo.packageName = SystemUtils.formatFileSize(SystemUtils.getApkSize(item.packageName));

        List data = new ArrayList();
        Map results = groupPermissions(SystemUtils.getSensitivePermissions(SecurityApplication.getAppContext(), item.packageName));
        Iterator iterator = results.keySet().iterator();
        //遍历HashMap
        while (iterator.hasNext()) {
            String group = (String) iterator.next();
            // Keys icon, group and desc are the ones AppListAdapter reads.
            Map itemInfo = new HashMap();
            itemInfo.put("icon", getGroupIconId(group));
            itemInfo.put("group", getGroupLabel(group));
            itemInfo.put("desc", joinDescriptions((List) results.get(group)));
            data.add(itemInfo);

        }
        // The old rows are replaced as a whole.
        detailInfo.items = data;
    }

    //得到应用详情
    public ScanGroup getDetailInfo() {
        return detailInfo;
    }

}
