/*
 * Sends one statistic line to the statistic manager, first turning on the manager's debug mode
 * when debug logging is on. isRetryRequired returns false for every id, so the retry branch is not
 * taken here and the choice rests on whether an extra argument is passed.
 */
package unnamed;

import android.content.Context;

public abstract class BaseStatistics {
	protected static void sendStatistic(Context context, int mode,
			int functionId, StringBuffer buff, Object... more) {
		if (Logger.isDebug) {
			StatisticManager.getInstance(context).setDebugMode(true);
		}
		if (isRetryRequired(functionId)) {
			StatisticManager.getInstance(context).upload(mode,
					functionId, StringUtils.toTrimmedString(buff), null,
					new ExtraParam(3, Boolean.valueOf(true)));
		} else {
			// The first extra argument is cast to Boolean and sent under ExtraParam key 0; a value
			// of any other type throws ClassCastException.
			if (more.length > 0) {
				StatisticManager.getInstance(context).upload(mode,
						functionId, StringUtils.toTrimmedString(buff), null,
						new ExtraParam(0, (Boolean)more[0]));
			} else {
				
				StatisticManager.getInstance(context).upload(mode,
						functionId, StringUtils.toTrimmedString(buff), null);
			}
		}
	}

	private static boolean isRetryRequired(int functionId) {
		return false;
	}
}
