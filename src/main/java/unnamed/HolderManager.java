/*
 * Decides whether this app package may hold a role shared with other products, using a
 * "package:flag" file on shared external storage and caching each decision in SharedPreferences.
 * The constructor must run first: it sets the paths, own package name, version and the conflict
 * list that the other methods and the inner HolderInfo read. resolveHolder returns any cached pass
 * or fail; otherwise it loads HolderInfo from the file, checks the conflict products through the
 * PackageManager, may write this package as holder, and saves and reports the outcome through
 * saveResult. recordShowed runs later and sets the shown flag in the file only when the cached
 * result is a pass.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 负责管理Holder的类
 */
public class HolderManager {
    /**
     * 保存持有者信息的文件
     */
    public String holderFilePath;
    /**
     * 数据目录
     */
    public String dataDir;
    /**
     * 没有保存过结果
     */
    private static int RESULT_NONE = 0;
    /**
     * 结果为通过
     */
    private static int RESULT_PASSED = 1;
    /**
     * 结果为不通过
     */
    private static int RESULT_FAILED = -1;
    /**
     * 开关
     */
    private static boolean enabled = true;
    /**
     * 本包的包名
     */
    private String packageName;
    /**
     * 本包的版本
     */
    private int versionCode;
    /**
     * Product tag handed to HolderStatistic with every report; it stays empty if the constructor
     * fails before assigning it.
     */
    private String callerTag = "";
    /**
     * 冲突的产品列表
     */
    private List conflictProducts = new ArrayList();
    /**
     * 当前Context
     */
    private Context appContext;
    private static String logTag = "ChargeLockerHolder";

    /**
     * 构造函数，会在此赋相关的值到成员变量
     */
    public HolderManager(Context context, String productTag, boolean debug) {
        // The application context is kept so that the manager does not hold on to an Activity
        // passed in.
        appContext = context.getApplicationContext();
        try {
            // The path does not depend on the calling package, so every package running this code
            // reads and writes the same holder file.
            dataDir = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                  + "data" + File.separator + "com.example.chargelocker" + File.separator;
            holderFilePath = dataDir + "hodler.cfg";
            Logger.setDebugEnabled(debug);
            packageName = appContext.getPackageName();
            // getPackageInfo can throw NameNotFoundException; the catch below then leaves
            // callerTag empty, the conflict list empty and the directory uncreated.
            versionCode = appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            callerTag = productTag;
            // When disabled, the conflict list stays empty and no directory is made.
            if (enabled) {
                log("本包[包名:" + packageName + "版本:" + versionCode + "]");
                //冲突产品列表初始化
                conflictProducts.add(ProductInfo.forType(ProductType.ZeroZboost));
                conflictProducts.add(ProductInfo.forType(ProductType.Alock));
                conflictProducts.add(ProductInfo.forType(ProductType.GOKeyboard));
                conflictProducts.add(ProductInfo.forType(ProductType.GOMsm));
                //如果不存在这个路径，要创建
                File dir = new File(dataDir);
                if (!dir.exists()) {
                    // The mkdirs result is ignored; if it fails, a later write raises an
                    // IOException that writeHolderFile only logs.
                    dir.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把内容转成字符串
     */
    private String readStream(InputStream in) {
        String result = null;
        try {
            // available() is taken as the whole file size, so an empty file returns null rather
            // than an empty string.
            int byteCount = in.available();
            if (byteCount == 0) {
                return result;
            }
            byte[] byteArr = new byte[byteCount];
            in.read(byteArr);
            result = new String(byteArr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on every path, so callers must not reuse it.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 检测与旧版产品是否冲突
     *
     * @return true - 无冲突
     */
    private boolean checkConflictVersion(ProductInfo pi) {
        // Returns true for "no conflict"; when disabled it returns false, which resolveHolder
        // never reaches because it exits earlier.
        log("checkOllVersion==>");
        boolean equal = false;
        if (!enabled) {
            log("该功能不生效");
            return equal;
        }
        PackageManager pm = appContext.getPackageManager();
        try {
            //如果没有抛NameNotFoundException，说明已安装，抛出则没有安装
            PackageInfo pi3 = pm.getPackageInfo(pi.packageName, PackageManager.GET_CONFIGURATIONS);
            if (pi3 != null) {
                log("checkOllVersion==>已经安装:" + pi.packageName);
                // For an installed product, ProductInfo.checkVersion decides from the installed
                // package name and versionCode.
                equal = pi.checkVersion(pi3.packageName, pi3.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("checkOllVersion==>没安装:" + pi.packageName);
            equal = true;
        }
        log("checkOllVersion==>旧版冲突检测:" + (equal ? "无冲突" : "冲突") + pi.packageName);
        return equal;
    }

    /**
     * 保存上次观察结果
     */
    private boolean saveResult(boolean isEqual, boolean useNewAPI) {
        log("saveLastResult==>");
        SharedPreferences preferences = getPreferences();
        // Returns its input, so callers can end with return saveResult(...).
        boolean newResult = isEqual;
        if (preferences != null) {
            log("saveLastResult==>保存处理的结果:" + (isEqual ? RESULT_PASSED : RESULT_FAILED));
            // commit() writes synchronously; only 1 or -1 is ever stored, so after the first save
            // resolveHolder keeps returning the cached answer.
            preferences.edit().putInt("holder_result", isEqual ? RESULT_PASSED : RESULT_FAILED).commit();
        }
        // Only the self-holder path in resolveHolder passes false, so that outcome is saved but
        // not reported.
        if (useNewAPI) {
            HolderStatistic.reportResult(appContext, packageName, callerTag, newResult);
        }

        return newResult;
    }

    private int getLastResult() {
        SharedPreferences preferences = getPreferences();
        // No preferences means no saved result.
        int lastResult = RESULT_NONE;
        if (preferences == null) {
            return lastResult;
        }

        lastResult = preferences.getInt("holder_result", RESULT_NONE);
        log("getLastResult=>上次结果值:" + lastResult);
        return lastResult;
    }

    public static void log(String msg) {
        Logger.log(logTag, msg);
    }

    private SharedPreferences getPreferences() {
        // On API 11 and above MODE_MULTI_PROCESS makes the file reload values written by another
        // process of this app.
        if (Build.VERSION.SDK_INT >= 11) {
            return appContext.getSharedPreferences("charge_locker_product_holder", Context.MODE_PRIVATE
                  | Context.MODE_MULTI_PROCESS);
        } else {
            return appContext.getSharedPreferences("charge_locker_product_holder", Context.MODE_PRIVATE);
        }
    }

    private boolean isInstalled(String packageName) {
        boolean result = false;
        log("hasInstalled==>");
        PackageManager pm = appContext.getPackageManager();
        try {
            // A null PackageInfo is also treated as not installed.
            if (pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS) != null) {
                log("hasInstalled==>已经安装了" + packageName);
                result = true;
            } else {
                log("hasInstalled==>没安装" + packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("hasInstalled==>没安装" + packageName);
        }

        return result;
    }

    /**
     * 把文字写入持有者文件
     */
    private boolean writeHolderFile(String data) {
        boolean result = true;
        log("outHolder==>");
        File file = new File(holderFilePath);
        if (file.exists()) {
            // Any existing holder file is removed first, so the new content fully replaces the old
            // entry.
            file.delete();
        }
        log("outHolder==>1");
        //写入
        BufferedWriter out = null;
        try {
            log("outHolder==>2");
            // Written as UTF-8 to match the decoding in readStream.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsoluteFile()), "UTF-8"));
            log("outHolder==>3");
            out.write(data);
            log("outHolder==>" + data);
        } catch (IOException e) {
            log("outHolder==>报错：" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * @return 文件不存在返回空字符串
     */
    public String readFileContent(String filePath) {
        // A missing file gives an empty string, while an empty file gives null from readStream;
        // loadFromSdCard uses TextUtils.isEmpty to handle both.
        String result = "";
        try {
            InputStream inputStream = new FileInputStream(filePath);
            result = readStream(inputStream);
        } catch (Exception e) {
            return result;
        }

        return result;
    }

    /**
     * 读取持有人信息
     * 1.有上次的结果就直接返回
     * 2.本包是持有人，返回true
     * 3.与旧版产品有冲突，返回false
     * 4.文件中没有持有者，写入本包，返回true
     * 5.持有者已安装或已展示过，返回false；否则删掉文件，写入本包，返回true
     *
     * @return 是否由本包持有
     */
    public boolean resolveHolder() {
        // Example: no cached result, the file reads "other:false", "other" is not installed and no
        // conflict product is found, so the file is replaced with this package, 1 is saved and
        // true is returned.
        if (!enabled) {
            log("该功能不生效");
            return false;
        }
        int lastResult = getLastResult();
        if (lastResult == RESULT_PASSED) {
            log("holder=>上次结果成功");
            return true;
        } else if (lastResult == RESULT_FAILED) {
            log("holder=>上次结果失败");
            return false;
        }
        //看本包是否在文件中保存的，加载
        HolderInfo holderInfo = new HolderInfo(true);
        // The self-holder test comes before the conflict check, so a current holder keeps its role
        // even if a conflicting product appears later.
        if (holderInfo.isHolderSelf()) {
            return saveResult(true, false);
        }
        //比较版本
        for (Object productInfo : conflictProducts) {
            // The first conflicting product ends the search and saves a failure.
            if (productInfo != null && !checkConflictVersion((ProductInfo) productInfo)) {
                return saveResult(false, true);
            }
        }
        // Unset covers a missing or empty file, content without a separator and content with only
        // one field.
        if (holderInfo.isFileUnset()) {
            //写入本包
            new HolderInfo(false).saveToSdCard();
            //写入时就置为true
            return saveResult(true, true);

        }
        //持有者是本包或已安装，结果不过
        if (holderInfo.isHolderSelf() || isInstalled(holderInfo.holder)) {
            // Reached when the recorded holder, which is another package here, is still installed.
            return saveResult(false, true);
        } else {
            //已经展示过，不接管
            if (holderInfo.isShown()) {
                // The recorded holder is gone but already showed, so its entry is kept and this
                // package fails.
                return saveResult(false, true);
            }
            //删掉持有者文件
            deleteFile(holderFilePath);
            //写入本包
            new HolderInfo(false).saveToSdCard();
            //写入时就置为true
            return saveResult(true, true);
        }
    }

    /**
     * 删除文件，返回其File对象
     */
    public File deleteFile(String filePath) {
        // The File is returned whether or not it existed.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    /**
     * 记录本包已展示：上次结果通过时，
     * 1. 文件中没有持有者，写入本包并标记为已展示
     * 2. 本包是持有者且未展示过，更改展示标记位
     */
    public void recordShowed() {
        log("recordShowed==>");
        if (!enabled) {
            log("该功能不生效");
            return;
        }
        int lastResult = getLastResult();
        // Only a pass saved earlier by resolveHolder allows a change, so resolveHolder must have
        // run first.
        boolean isPassed = lastResult == RESULT_PASSED ? true : false;
        HolderInfo holderInfo = new HolderInfo(true);
        // With no valid entry, this package is written as holder with the flag set, giving
        // "package:true".
        if (isPassed && holderInfo.isFileUnset()) {
            holderInfo = new HolderInfo(false);
            holderInfo.shown = true;
            holderInfo.saveToSdCard();
            log("recordShowed==>无持有者信息，写入自己的");
            HolderStatistic.reportShown(appContext, packageName, callerTag);
        } else if (isPassed && holderInfo.isHolderSelf() && !holderInfo.isShown()) {
            holderInfo.shown = true;
            holderInfo.saveToSdCard();
            log("recordShowed==>本包，更改显示的标记位");
            HolderStatistic.reportShown(appContext, packageName, callerTag);
        } else {
            log("recordShowed==>不处理");
        }
    }

    /**
     * 持有者信息
     */
    class HolderInfo {
        /**
         * Non-null only when a valid entry was read or a new entry for this package is being
         * built; isFileUnset relies on this.
         */
        private File holderFile;
        /**
         * 持有者的包名
         */
        private String holder = "";
        /**
         * 分隔符
         */
        private String separator = ":";
        private String trueValue = "true";
        private String falseValue = "false";
        /**
         * 是否展示过
         */
        private boolean shown;
        /**
         * 文件内容
         */
        private String rawContent;

        /**
         * @param isFromFile 两种用法，看需求决定是否从文件加载
         */
        HolderInfo(boolean isFromFile) {
            // True loads the current file; false builds a fresh entry for this package with shown
            // false.
            if (isFromFile) {
                loadFromSdCard();
                log("HolderInfo==>读取配置[持有者:" + (isFileUnset() ? "无" : holder) + ",展示:" + isShown() + "]");
            } else {
                //创建指向文件的句柄
                holderFile = new File(holderFilePath);
                //持有者为本包
                holder = packageName;
                log("HolderInfo==>创建配置[持有者:" + (isFileUnset() ? "无" : holder) + ",展示:" + isShown() + "]");
            }
        }

        /**
         * @return 文件中没有有效的持有者信息
         */
        private boolean isFileUnset() {
            return holderFile == null;
        }

        /**
         * @return 是否由本包持有
         */
        private boolean isHolderSelf() {
            log("isHolder==>[持有者:" + holder + ",本包:" + packageName + "]");
            return holder.equals(packageName);
        }

        private boolean isShown() {
            return shown;
        }

        /**
         * 把持有者信息写入sd卡
         */
        private void saveToSdCard() {
            log("saveHolderToSDCard==>:" + (shown ? holder + separator + trueValue : holder + separator + falseValue));
            // Writes "holder:true" or "holder:false", the format loadFromSdCard parses.
            writeHolderFile(shown ? holder + separator + trueValue : holder + separator + falseValue);
        }

        /**
         * 从文件加载持有者信息
         */
        private void loadFromSdCard() {
            rawContent = readFileContent(holderFilePath);
            // Example: "pkg:true" splits into "pkg" and "true", giving holder "pkg" and shown
            // true; fields after the second are ignored.
            if (!TextUtils.isEmpty(rawContent) && rawContent.contains(separator)) {
                String[] values = rawContent.split(separator);
                if (values.length >= 2) {
                    holder = values[0];
                    // Any second field other than "true", in any letter case, reads as not shown.
                    shown = values[1].equalsIgnoreCase(trueValue);
                    //文件存在
                    holderFile = new File(holderFilePath);
                } else {
                    // With fewer than two fields holderFile stays null, so the entry counts as
                    // unset.
                    rawContent = null;
                }
            }
        }
    }
}
