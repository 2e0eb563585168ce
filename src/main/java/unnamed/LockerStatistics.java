/*
 * Each method records one event. It builds a StatisticInfo under a fixed event name, puts its
 * arguments in builder fields, and passes the result to uploadStatisticData2, which formats and
 * uploads the record on the background pool. The builder setters do not end up in record fields of
 * the same name, because StatisticInfo moves each value one slot along.
 */
package unnamed;

import android.content.Context;

public class LockerStatistics extends StatisticUploader {
	
	public static void logInstallData(Context context) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "in_data_line").build();
		uploadStatisticData2(sInfo);
	}

	public static void logPullData(Context context, String mode) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "pu_data_line")
		.setOperationCode(mode).build();
		uploadStatisticData2(sInfo);
	}

	public static void logParamError(Context context, String extra1, String extra2) {
		// The package name replaces the product-type default that the builder constructor set as
		// map id; in the record it appears in the entry slot.
		String methodName = context.getPackageName();
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "parm_error")
		.setMapId(methodName).setTab(extra1).setAdId(extra2).build();
		uploadStatisticData2(sInfo);
	}

	public static void logAdFail(Context context, String type, String subType,
			String id) {
		// This uses the same event name and the same setters as logAdShow, so the two produce
		// records with the same layout.
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "ad_f000")
		.setOperationCode(type).setEntry(subType).setPosition(id).build();
		uploadStatisticData2(sInfo);
	}

	public static void logAdShow(Context context, String type, String subType, String adCode) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "ad_f000")
		.setOperationCode(type).setEntry(subType).setPosition(adCode).build();
		uploadStatisticData2(sInfo);
	}

	public static void logAdAction(Context context, String type, String subType,
			String exAdType, String adCode) {
		// In the uploaded record, type lands in mapId, subType in tab, exAdType in position and
		// adCode in relatedObject.
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "ad_a000")
		.setOperationCode(type).setEntry(subType).setTab(exAdType).setPosition(adCode).build();
		uploadStatisticData2(sInfo);
	}



	public static void logRequestData(Context context) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "req_data").build();
		uploadStatisticData2(sInfo);
	}

	public static void logNotification(Context context, String id) {
		// Through the builder's slot shift, the id ends up in the record's tab field.
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "noti_data")
		.setEntry(id).build();
		uploadStatisticData2(sInfo);
	}

	public static void logLockerF000(Context context, String type) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "f000_locker")
		.setEntry(type).build();
		uploadStatisticData2(sInfo);
	}

	public static void logSlideUnlock(Context context, String source) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "slide_unlock")
		.setEntry(source).build();
		uploadStatisticData2(sInfo);
	}

	public static void logCloseButtonClick(Context context, String source) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "close_bu_cli")
		.setEntry(source).build();
		uploadStatisticData2(sInfo);
	}

	public static void logLockerClose(Context context, String result) {
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "close_locker")
		.setEntry(result).build();
		uploadStatisticData2(sInfo);
	}

	public static void logAdDelete(Context context, String code) {
		// As with the other single-value events here, the code is stored in the record's tab
		// field.
		StatisticInfo sInfo = new StatisticInfo.StatisticBuilder(context, "ad_del")
		.setEntry(code).build();
		uploadStatisticData2(sInfo);
	}
}
