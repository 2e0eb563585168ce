/*
 * Builds "||"-joined statistics strings and uploads them through StatisticManager. Records wait in
 * a pending list until app components are ready and consent is given. Type-101 records come from
 * Statistics101Bean through reportWithFlag or the legacy builders, and type-102 records come from
 * Statistics102Bean through report102; both end in sendOrQueue. The constructor subscribes once to
 * ComponentsReadyEvent and once to AdStateEvent, and either event flushes the list by re-running
 * sendOrQueue for each entry.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal usage statistics reporting.
 */
public class StatisticsReporter {
    /**
     * Created when the class loads, so the event subscriptions exist before the first report call.
     */
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    /**
     * Holds the arguments of a deferred sendOrQueue call so they can be replayed unchanged.
     */
    static class PendingStatistic {
        private int type;
        private int source;
        private String content;
        private boolean immediatelySend;

        public PendingStatistic(int type, int source, String content, boolean immediatelySend) {
            this.type = type;
            this.source = source;
            this.content = content;
            this.immediatelySend = immediatelySend;
        }

        public void send() {
            sendOrQueue(type, source, content, immediatelySend);
        }
    }

    /**
     * Entries wait here until a flush and are replayed in insertion order.
     */
    private final List<PendingStatistic> pendingList = new ArrayList<>();

    private StatisticsReporter() {
        // Each subscriber unregisters itself on its first event, so events trigger at most two
        // flushes. Later flushes happen inside sendOrQueue.
        SecurityApplication.getEventBus().register(new EventSubscriber<ComponentsReadyEvent>() {
            @Override
            public void onEventMainThread(ComponentsReadyEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                flushPending();
            }
        });

        SecurityApplication.getEventBus().register(new EventSubscriber<AdStateEvent>() {
            @Override
            public void onEventMainThread(AdStateEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                flushPending();
            }
        });
    }

    @Deprecated
    private static String buildRecordString(int source,
                                            String category,
                                            String operation,
                                            String text1,
                                            String text2,
                                            String text3,
                                            String text4,
                                            String text5,
                                            String text6) {
        // Joins nine fields with "||"; the integer source is written as decimal text, for example
        // 459.
        final StringBuffer sb = new StringBuffer();
        sb.append(source).append("||");
        sb.append(category).append("||");
        sb.append(operation).append("||");
        sb.append(text1).append("||");
        sb.append(text2).append("||");
        sb.append(text3).append("||");
        sb.append(text4).append("||");
        sb.append(text5).append("||");
        sb.append(text6);
        return sb.toString();
    }


    public static void reportStartup() {
        reportVirusResults();
        reportProtectionStatus();
        // Virus-whitelist and protection-status records are always built, and they still wait for
        // consent inside sendOrQueue. The installed-app list is not even built without consent.
        if (ConsentHelper.hasConsent()) {
            reportInstalledApps();
        }
    }

    public static void reportEvent(Context activity, boolean b, String category, String str, String str2, String registrationId) {
        // Sends only when forced or when the token is valid. The detail is "-1" when str2 is
        // empty, otherwise str + ":" + str2; for example "scan" and "ok" give "scan:ok". The built
        // string goes straight to uploadRaw, without the pending list or the consent check in
        // sendOrQueue.
        if (b || AppBillingManager.isValidToken(registrationId)) {
            final ReportBuilder reportBuilder = new ReportBuilder(SecurityApplication.getAppContext());
            reportBuilder.type = b ? ReportBuilder.TYPE_FORCED : ReportBuilder.TYPE_NORMAL;
            reportBuilder.category = category;
            reportBuilder.detail = TextUtils.isEmpty(str2) ? "-1" : str + ":" + str2;
            reportBuilder.tag = PlatformConfig.getReportTag(activity);
            final String str3 = reportBuilder.build();
            StatisticManager.getInstance(SecurityApplication.getAppContext()).uploadRaw(str3);
        }
    }

    public static void reportOperation(String operation) {
        // Only operateId is set; the other fields keep their empty-string defaults.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = operation;
        report(bean);
    }


    public static void reportOperationWithCategory(String operation, String category) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = operation;
        // The category is stored in the entrance field of the record.
        bean.entrance = category;
        report(bean);
    }

    @Deprecated
    public static void reportLegacy(String category, boolean immedialy) {
        Logger.debug(">>> Statistics", category);
        // With category in the operation slot, this gives the same layout as a 101 record. For
        // example, category "scan" gives "459||||scan||1||||||||||".
        String content = buildRecordString(
                459,
                "",
                category,
                "1",
                "",
                "",
                "",
                "",
                ""
        );
        sendOrQueue(101, 459,
                content,
                immedialy);
    }

    /**
     * 报告打点
     */
    public static void report(Statistics101Bean bean) {
        // Not sent immediately, so without consent the record waits in the pending list.
        reportWithFlag(bean, false);
    }

    /**
     * 报告打点
     * 101数据打点
     */
    public static void reportWithFlag(Statistics101Bean bean, boolean immediatelySend) {
        // An empty operateId drops the record; a null one throws NullPointerException.
        if (!bean.operateId.equals("")) {
            final StringBuffer sbContent = new StringBuffer();
            // Fields follow the order documented on Statistics101Bean; the fourth field is the
            // constant "1".
            sbContent.append(459).append("||");
            sbContent.append(bean.statisticsObject).append("||");
            sbContent.append(bean.operateId).append("||");
            sbContent.append("1").append("||");
            sbContent.append(bean.entrance).append("||");
            sbContent.append(bean.tab).append("||");
            sbContent.append(bean.location).append("||");
            sbContent.append(bean.relativeObject).append("||");
            sbContent.append(bean.remark);

            sendOrQueue(101, 459, sbContent.toString(), immediatelySend);
        }
    }

    /**
     * 102数据上报
     */
    private static void report102(Statistics102Bean bean) {
        // Records with an empty value are dropped, so an empty whitelist or package list sends
        // nothing.
        if (!bean.value.equals("")) {
            final StringBuffer sbContent = new StringBuffer();
            sbContent.append(462).append("||");
            sbContent.append(bean.value).append("||");
            sbContent.append(bean.category).append("||");
            // The last two fields are written as empty strings.
            sbContent.append("").append("||");
            sbContent.append("");
            // Never sent immediately, so these records wait for consent.
            sendOrQueue(102, 462, sbContent.toString(), false);
        }
    }

    private void flushPending() {
        // Works on a copy and clears the shared list first, because each send re-enters
        // sendOrQueue and may add the entry back. Iterating the live list while it grows would
        // throw ConcurrentModificationException.
        List<PendingStatistic> pendingListCopy = new ArrayList<>(pendingList);
        pendingList.clear();
        for (final PendingStatistic stat : pendingListCopy) {
            stat.send();
        }
    }

    /**
     * Queues the record while components are not ready. Once they are ready, it uploads when the
     * record is immediate or consent exists, and queues it otherwise. Example: an immediate record
     * without consent is uploaded at once, while queued entries stay put because the flush also
     * needs consent.
     */
    private static void sendOrQueue(final int statisticType, final int source, final String content, final boolean immediatelySend) {
        if (!AppComponents.getInstance().isReady()) {
            INSTANCE.pendingList.add(new PendingStatistic(statisticType, source, content, immediatelySend));
        } else if (immediatelySend || ConsentHelper.hasConsent()) {
            // Flushing first sends older queued records ahead of this one. The queue is empty
            // right after the clear, so the nested sends do not flush again.
            if (ConsentHelper.hasConsent() && !INSTANCE.pendingList.isEmpty()) {
                INSTANCE.flushPending();
            }
            if (statisticType == 101) {
                // Types 101 and 102 upload the same way. Any other type is neither uploaded nor
                // queued.
                StatisticManager.getInstance(SecurityApplication.getAppContext()).upload(statisticType, source, content, null, new ExtraParam(3, true));
            } else if (statisticType == 102) {
                StatisticManager.getInstance(SecurityApplication.getAppContext()).upload(statisticType, source, content, null, new ExtraParam(3, true));
            }
        } else {
            INSTANCE.pendingList.add(new PendingStatistic(statisticType, source, content, immediatelySend));
        }

    }


    /**
     * Legacy format report.
     */
    @Deprecated
    public static void reportLegacyDefault(String category) {
        reportLegacy(category, false);
    }

    /**
     * report virus data result
     */
    private static void reportVirusResults() {
        final Statistics102Bean virusBean;
        virusBean = Statistics102Bean.create();

        String[] whileList = WhiteListStore.getWhiteList(SecurityApplication.getAppContext());

        // Each whitelisted package with a stored VirusBean becomes
        // "package;appName;virusName;summary". Summary words are joined by spaces, missing parts
        // are written as "null", and records are joined by "#". Example: "a;A;V;x
        // y#b;null;null;null".
        StringBuffer sbValueString = new StringBuffer();
        if (null != whileList && whileList.length > 0) {
            for (String curWhitePkgName : whileList) {
                VirusBean curVirusBean = WhiteListStore.getVirusBean(SecurityApplication.getAppContext(), curWhitePkgName);
                if (null != curVirusBean) {
                    sbValueString.append(curVirusBean.packageName);
                    sbValueString.append(";");

                    if (null != curVirusBean.appName && !curVirusBean.appName.isEmpty()) {
                        sbValueString.append(curVirusBean.appName);
                    } else {
                        sbValueString.append("null");
                    }
                    sbValueString.append(";");

                    if (null != curVirusBean.virusName && !curVirusBean.virusName.isEmpty()) {
                        sbValueString.append(curVirusBean.virusName);
                    } else {
                        sbValueString.append("null");
                    }
                    sbValueString.append(";");

                    if (null != curVirusBean.summary && curVirusBean.summary.length > 0) {
                        String[] summary = curVirusBean.summary;
                        for (String summaryDetail : summary) {
                            sbValueString.append(summaryDetail).append(" ");
                        }
                        // Removes the space after the last summary word.
                        sbValueString.deleteCharAt(sbValueString.length() - 1);
                    } else {
                        sbValueString.append("null");
                    }
                    sbValueString.append("#");

                }
            }
            // Packages without a VirusBean add nothing, so the buffer can still be empty here.
            if (sbValueString.length() > 0) {
                //delete # at last
                sbValueString.deleteCharAt(sbValueString.length() - 1);
            }
        }

        virusBean.value = sbValueString.toString();
        // Category "1" marks this record; protection status uses "2" and installed apps use "3".
        virusBean.category = "1";
        report102(virusBean);
    }

    private static void reportProtectionStatus() {
        final Statistics102Bean bean;
        bean = Statistics102Bean.create();
        bean.category = "2";

        if (AppInfo.isProtected(SecurityApplication.getAppContext())) {
            bean.value = "1";
        } else {
            bean.value = "0";
        }
        report102(bean);
    }

    private static void reportInstalledApps() {
        final Statistics102Bean bean;
        bean = Statistics102Bean.create();

        StringBuffer valuesBuffer = new StringBuffer();
        List<PackageInfo> packageInfoList = SystemUtils.getInstalledPackages(SecurityApplication.getAppContext());
        List<String> systemPackageList = new ArrayList<>();
        // System packages are collected separately. If the query throws, the list stays empty and
        // every package is marked "0".
        try {
            List<ApplicationInfo> systemInfoList = SecurityApplication.getAppContext().getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo appInfo : systemInfoList) {
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemPackageList.add(appInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != packageInfoList && packageInfoList.size() > 0) {
            // Each record is "package;system;versionName;versionCode", with system "1" or "0". A
            // null name or versionName leaves its field empty but keeps the separators, for
            // example "com.a;1;2.0;20#com.b;0;;3".
            for (PackageInfo appInfo : packageInfoList) {
                if (null != appInfo) {
                    if (null != appInfo.packageName) {
                        valuesBuffer.append(appInfo.packageName);
                    }
                    valuesBuffer.append(";");
                    if (null != appInfo.packageName) {
                        valuesBuffer.append(systemPackageList.contains(appInfo.packageName) ? "1" : "0");
                    }
                    valuesBuffer.append(";");
                    if (null != appInfo.versionName) {
                        valuesBuffer.append(appInfo.versionName);
                    }
                    valuesBuffer.append(";");
                    valuesBuffer.append(appInfo.versionCode);
                    valuesBuffer.append("#");
                }
            }
            if (valuesBuffer.length() > 0) {
                //delete # at last
                valuesBuffer.deleteCharAt(valuesBuffer.length() - 1);
            }
        }

        bean.value = valuesBuffer.toString();
        bean.category = "3";
        report102(bean);
    }
}
