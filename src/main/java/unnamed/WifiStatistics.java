package unnamed;

/**
 * Wi-Fi 기능 관련 통계 보고
 */
public class WifiStatistics {
    /**
     * 검사에서 발견된 문제 보고
     *
     * @param flags 문제 비트 플래그
     */
    public static void reportScanProblems(int flags) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "wifi_sca_pro";
        // 설정된 비트마다 코드를 '#'으로 구분해 이어 붙임
        StringBuilder builder = new StringBuilder();
        // Bits map to codes out of bit order: 1 gives "1", 8 gives "3", 16 gives "4", 2 gives "5"
        // and 4 gives "2". Codes appear in this check order, so flags 0x13 gives "1#4#5".
        if ((flags & 1) == 1) {
            builder.append("1");
            builder.append("#");
        }
        if ((flags & 8) == 8) {
            builder.append("3");
            builder.append("#");
        }
        if ((flags & 0x10) == 16) {
            builder.append("4");
            builder.append("#");
        }
        if ((flags & 2) == 2) {
            builder.append("5");
            builder.append("#");
        }
        if ((flags & 4) == 4) {
            builder.append("2");
            builder.append("#");
        }
        // Drops the trailing separator. Flags of 0 leave an empty result.
        if (builder.toString().endsWith("#")) {
            builder.deleteCharAt(builder.length() - 1);
        }
        event.entrance = builder.toString();
        StatisticsReporter.report(event);
    }

    /**
     * 검사 완료 보고
     *
     * @param startTime 검사 시작 시각(밀리초)
     */
    public static void reportScanSuccess(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        Statistics101Bean event = new Statistics101Bean();
        event.operateId = "wifi_sca_suc";
        // Elapsed time is in milliseconds since startTime.
        event.tab = String.valueOf(elapsed);
        StatisticsReporter.report(event);
    }

    /**
     * 보호 상태 화면 표시 보고
     *
     * @param isProtected 보호 여부
     */
    public static void reportProtectionShow(Boolean isProtected) {
        Statistics101Bean event = Statistics101Bean.create();
        // Unboxes the Boolean, so a null argument throws NullPointerException.
        event.operateId = isProtected.booleanValue() ? "wifi_pro_show" : "wifi_unpro_show";
        StatisticsReporter.report(event);
    }

    /**
     * 알림 클릭 보고
     *
     * @param type 알림 유형
     */
    public static void reportNotificationClick(String type) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "wifi_not_cli";
        event.tab = type;
        StatisticsReporter.report(event);
    }

    /**
     * 검사 중 뒤로 가기 보고
     *
     * @param startTime 검사 시작 시각(밀리초)
     */
    public static void reportScanBack(long startTime) {
        long elapsed = System.currentTimeMillis() - startTime;
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "wifi_sca_back";
        // Elapsed time is in milliseconds since startTime.
        event.tab = String.valueOf(elapsed);
        StatisticsReporter.report(event);
    }

    /**
     * 보호 버튼 클릭 보고
     *
     * @param isProtected 보호 여부
     */
    public static void reportProtectionClick(Boolean isProtected) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "wifi_pro_cli";
        // "2" means protected and "1" means unprotected.
        event.entrance = isProtected.booleanValue() ? "2" : "1";
        StatisticsReporter.report(event);
    }

    /**
     * 알림 표시 보고
     *
     * @param isSecure 안전 여부
     */
    public static void reportNotificationShow(Boolean isSecure) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "wifi_not_show";
        // "1" means secure and "2" means insecure, matching the notification's intent extra.
        event.tab = isSecure.booleanValue() ? "1" : "2";
        StatisticsReporter.report(event);
    }
}
