/*
 * Holds one lock-screen ad configuration read from a JSON object at construction and exposes it
 * through getters. Switch-like values count as on only when they equal 1. Missing keys give 0,
 * except open_nosupport and ad_count, which default to 1. A null object leaves every field at its
 * declared initial value. toString returns the raw JSON text, or an empty string when none was
 * stored.
 */
package unnamed;

import org.json.JSONObject;

public class LockerAdConfig {
    private int id;                 // 对象ID
    private int allSwitch;			// 总开关
    private int adSwitch;			// 广告开关开关
    private int adShowTimes;		// 广告展现次数上限
    private int adSplitTime;		// 弹出广告的时间间隔
    private long adFirstCount;		// 广告累计次数
    private long adStartTime;		// 广告有效开始时间(该时间还对应开启的时间) - 时间戳格式
    private long adEndTime;			// 广告有效结束时间 - 时间戳格式
    private int adOpportunity;		// 广告展示机会的逻辑(收起来逻辑:0,拔下逻辑:1)
    private int tipBox;				// 点击后出现提示框
    private int closeSwitch;		// 关闭锁屏界面后广告不再出现
    private int adShowRate;			// 广告出现概率
    private int adModuleId;			// 锁屏广告的广告模块ID
    private int adLayout;			// 广告布局(0:插屏,1:push)

    private int logicStartTime = 0;//广告逻辑开始时间

    private int webViewSwitch = 0;//是否开启H5跳转

    private int openNoSupport = 1;//open_nosupport，默认为1

    private int adLogicType = 0;//广告类型，默认为0

    private int adCount = 1;//每天展示多少次广告，即：一天打开几次锁屏，弹多少次广告

    private String rawJson;

    boolean allowAd = true;
    boolean allowTip = true;
    boolean allowClose = true;
    int maxShowTimes = 10;
    int maxCount = 10;
    int lastShown = 0;
    int lastClicked = 0;

    private LockerAdConfig() {
    }

    public LockerAdConfig(JSONObject data) {
        // Returning early leaves rawJson null, so toString then yields an empty string.
        if(data == null) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric key instead of throwing, so an incomplete
        // config still builds.
        id = data.optInt("id");
        allSwitch = data.optInt("all_switch");
        adSwitch = data.optInt("ad_switch");
        adShowTimes = data.optInt("ad_showtimes");
        adSplitTime = data.optInt("ad_splittime");
        // Count and timestamps are read as long; optLong gives 0 when the key is absent.
        adFirstCount =  data.optLong("ad_firstcount");
        adStartTime = data.optLong("ad_starttime");
        adEndTime = data.optLong("ad_endtime");
        adOpportunity = data.optInt("ad_opportunity");
        tipBox = data.optInt("tip_box");
        closeSwitch = data.optInt("close_switch");
        adShowRate = data.optInt("ad_showrate");
        adModuleId = data.optInt("ad_moduleid");
        adLayout = data.optInt("ad_layout");
        // The whole object is kept as text only for toString.
        rawJson = data.toString();

        logicStartTime = data.optInt("logic_starttime");

        webViewSwitch = data.optInt("webviewswitch");//网络跳转H5界面

        // The two-argument form supplies the default when the key is absent, so a missing
        // open_nosupport reads as 1, not 0.
        openNoSupport = data.optInt("open_nosupport", 1);
        adLogicType = data.optInt("ad_logic_type", 0);//广告类型，默认为0

        // Without ad_count the config means one ad per day.
        adCount = data.optInt("ad_count", 1);
    }

    /**
     * 总开关是否开启
     * @return
     */
    public boolean isAllSwitchOn() {
        // Any value other than 1, such as 2, counts as off.
        return allSwitch == 1;
    }

    /**
     * 广告开关是否开启
     * @return
     */
    public boolean isAdOn() {
        return adSwitch == 1;
    }

    /**
     * 获取广告展现次数上限
     * @return
     */
    public int getAdShowTimes() {
        return adShowTimes;
    }

    /**
     * 获取弹出广告的时间间隔
     * @return
     */
    public int getAdSplitTime() {
        return adSplitTime;
    }

    /**
     * 获取广告有效结束时间
     * @return
     */
    public long getAdEndTime() {
        return adEndTime;
    }

    /**
     * 获取广告有效开始时间
     *
     * @return
     */
    public long getAdStartTime() {
        return adStartTime;
    }

    /**
     * 广告累计次数
     *
     * @return
     */
    public long getAdFirstCount() {
        return adFirstCount;
    }

    /**
     * 关闭锁屏界面后广告不再出现
     * @return
     */
    public boolean isCloseSwitchOn() {
        return closeSwitch == 1;
    }

    /**
     * 获取广告出现概率
     * @return
     */
    public int getAdShowRate() {
        return adShowRate;
    }

    /**
     * 获取广告展示机会的逻辑<br>
     * 0	收起来展示<br>
     * 1	拔下约定展示<br>
     * @return
     */
    public int getAdOpportunity() {
        return adOpportunity;
    }

    /**
     * 获取锁屏广告的广告模块ID
     * @return
     */
    public int getAdModuleId() {
        return adModuleId;
    }

    /**
     * 获取广告布局(0:插屏,1:push)
     * @return
     */
    public int getAdLayout() {
        return adLayout;
    }

    public int getId() {
        return id;
    }

    public int getLogicStartTime() {
        return logicStartTime;
    }

    /**
     * 是否开启H5界面跳转
     * @return
     */
    public boolean isWebViewSwitchOn() {
        return webViewSwitch == 1;
    }

    public int getOpenNoSupport() {
        return openNoSupport;
    }

    public int getAdLogicType() {
        return adLogicType;
    }

    /**
     * 获取每天展示广告次数，即：一天打开几次锁屏，弹多少次广告
     * @return
     */
    public int getAdCount() {
        return adCount;
    }

    @Override
    public String toString() {
        return rawJson == null ? "" : rawJson;
    }
}
