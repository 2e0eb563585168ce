/*
 * Reports a statistics event when its broadcast arrives. The operation id comes from an int extra,
 * and the event is tagged with a key built from the virus bean in the intent, if the intent
 * carries one.
 */
package com.elrevex.security.function.virusmonitor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrevex.security.scan.result.bean.VirusBean;

import unnamed.StatisticsReporter;
import unnamed.Statistics101Bean;

public class NotificationClearReceiver extends BroadcastReceiver{

    /**
     * Joins package name, app name and summary entries into a key such as "pkg#App#a;b". The
     * trailing ";" left by the loop is cut off, and a null or empty summary leaves the key ending
     * in "#".
     */
    public static String buildVirusKey(VirusBean virus) {
        StringBuilder builder = new StringBuilder();
        builder.append(virus.packageName).append("#");
        builder.append(virus.appName).append("#");

        StringBuilder detailBuilder = new StringBuilder();
        String[] summary = virus.summary;
        if (virus.summary != null && virus.summary.length > 0) {
            for (String detail :summary) {
                detailBuilder.append(detail).append(";");
            }
            builder.append(detailBuilder.substring(0, detailBuilder.length() - 1));
        }
        return builder.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        int notifyType = intent.getIntExtra("notification_key_type", 0);
        String opId = "vir_bom_pop";
        // A missing extra reads as 0, so only a nonzero type gives vir_not_pop.
        if (notifyType != 0) {
            opId = "vir_not_pop";
        }
        Statistics101Bean statBean = new Statistics101Bean();
        statBean.operateId = opId;
        statBean.entrance = "2";
        VirusBean virus = intent.getParcelableExtra("virus");
        if (virus != null) {
            statBean.remark = buildVirusKey(virus);
        }
        StatisticsReporter.report(statBean);
    }
}
