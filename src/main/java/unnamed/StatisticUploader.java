/*
 * Builds statistic records and uploads each as one line of fields joined by "||". StatisticBuilder
 * gathers the fields, using the product type for the map id and for whether a timestamp is added.
 * StatisticInfo copies those fields, moving each one slot along. uploadStatisticData2 then formats
 * the line on the AsyncExecutor pool, passes it to sendStatistic with mode 103, and logs every
 * field.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class StatisticUploader extends BaseStatistics {
	
	static class StatisticInfo {
		public final int result;
		public final int functionId;
		public final String entry;
		public final String mapId;
		public final String operationCode;
		public final String tab;
		public final String position;
		public final String relatedObject;
		public final String adId;
		public final String remark;
		public final boolean withTimestamp;
		public final Context context;
		
		public StatisticInfo(StatisticBuilder builder) {
			this.context = builder.context;
			// The builder's functionId defaults to 1 and has no setter here, so result is 1 for
			// every record built this way.
			this.result = builder.functionId;
			// The event name becomes operationCode, and every other builder field moves one slot:
			// operationCode goes to mapId, mapId to entry, entry to tab, tab to position, position
			// to relatedObject, relatedObject to adId, and adId to remark.
			this.operationCode = builder.eventName;
			// getFunctionId returns 455 for every event name.
			this.functionId = getFunctionId(builder.eventName);
			this.mapId = builder.operationCode;
			this.entry = builder.mapId;
			this.tab = builder.entry;
			this.position = builder.tab;
			this.relatedObject = builder.position;
			this.adId = builder.relatedObject;
			this.remark = builder.adId;
			this.withTimestamp = builder.withTimestamp;
		}
		
		static class StatisticBuilder {
			private final Context context;
			private int functionId = 1;
			private String operationCode;
			private String mapId;
			private String entry;
			private String tab;
			private String position;
			private String relatedObject;
			private String adId;
			private final String eventName;
			private boolean withTimestamp;
			
			public StatisticBuilder(Context context, String eventName) {
				this.context = context.getApplicationContext();
				ChargeLockerManager pm = ChargeLockerManager.getInstance(this.context);
				ProductType2 type = pm.getProductType();
				// Only the three keyboard product types get a timestamp prefix; a null type fails
				// every instanceof test, so it gets none.
				this.withTimestamp = (type instanceof ProductType2.GoKeyboardType 
						|| type instanceof ProductType2.GoKeyboardOldType 
						|| type instanceof ProductType2.GoKeyboardProType);
				// With no product type, mapId stays null unless setMapId is called.
				if (type != null) {
					this.mapId = StringUtils.toTrimmedString(type.typeValue);
				}
				this.eventName = eventName;
			}
			
			public StatisticBuilder setOperationCode(String code) {
				this.operationCode = code;
				return this;
			}
			
			public StatisticBuilder setMapId(String id) {
				this.mapId = id;
				return this;
			}
			
			public StatisticBuilder setEntry(String entry) {
				this.entry = entry;
				return this;
			}
			
			public StatisticBuilder setTab(String tab) {
				this.tab = tab;
				return this;
			}
			
			public StatisticBuilder setPosition(String pos) {
				this.position = pos;
				return this;
			}
			
			public StatisticBuilder setAdId(String id) {
				this.adId = id;
				return this;
			}
			
			public StatisticInfo build() {
				return new StatisticInfo(this);
			}
		}

		protected static int getFunctionId(String event) {
			return 455;
		}
	}

	protected static void uploadStatisticData2(final StatisticInfo sInfo) {
		// Because operationCode holds the event name, a record is skipped only when its event name
		// is null or empty.
		if (TextUtils.isEmpty(sInfo.operationCode)) {
			return;
		}

		final boolean timestamp = sInfo.withTimestamp;
		AsyncExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				StringBuffer buff = new StringBuffer();
				// The timestamp, in milliseconds, becomes the first field.
				if (timestamp) {
					buff.append(System.currentTimeMillis())
						.append("||");
				}
				// Null fields are written as "null", so logInstallData gives a line like
				// 455||null||in_data_line||1||<product type>||null||null||null||null||null.
				buff.append(sInfo.functionId).append("||")
					.append(sInfo.mapId).append("||")
					.append(sInfo.operationCode).append("||")
					.append(sInfo.result).append("||")
					.append(sInfo.entry).append("||")
					.append(sInfo.tab).append("||")
					.append(sInfo.position).append("||")
					.append(sInfo.relatedObject).append("||")
					.append(sInfo.adId).append("||")
					.append(sInfo.remark);
				
				// No extra argument is passed, so sendStatistic takes its plain upload path.
				BaseStatistics.sendStatistic(sInfo.context, 103, sInfo.functionId, buff);
				
				Logger.log("ChargeLockerStatistic", "uploadStatisticData("
						+ " /功能点ID : " + sInfo.functionId 
						+ "   /统计对象(mapId) : " + sInfo.mapId
						+ "   /操作代码 : " + sInfo.operationCode
						+ "   /操作结果 : " + sInfo.result 
						+ "   /入口 : " + sInfo.entry
						+ "   /Tab分类 : " + sInfo.tab
						+ "   /位置 : " + sInfo.position
						+ "   /关联对象 : " + sInfo.relatedObject 
						+ "   /广告ID : " + sInfo.adId 
						+ "   /备注 : " + sInfo.remark 
						+ " )");
			}
		});
	}
}
