/*
 * Extends the io.wecloud ClientService base class; the callback that receives a message string
 * rebroadcasts it to this app under the extra key msg_content_key. The other overrides are empty
 * or only log.
 */
package com.elrevex.security.message;

import android.content.Context;
import android.content.Intent;

import io.wecloud.message.ClientService;

import unnamed.Logger;
import unnamed.GoIdManager;
import unnamed.NotificationMessage;

public class MsgService extends ClientService {

    protected void a() {
    }

    protected void a(NotificationMessage notification) {
    }

    protected void a(Context context, int goId) {
        Logger.info("Msg", "GoId : " + GoIdManager.getGoId(getApplicationContext()));
    }

    protected void a(Context context, long id, String title, String content, String extra,
                     int cmd, String cmdContent, int flags) {
    }

    protected void a(Context context, String msg) {
        Logger.info("Msg", "流程1：WeCloud接收到消息 : " + msg);
        Intent msgIntent = new Intent("com.elrevex.security.message.ACTION_WE_CLOUD_MSG_RECEIVE");
        // Setting the package limits delivery to receivers inside this app.
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("msg_content_key", msg);
        context.sendBroadcast(msgIntent);
    }

    protected void b() {
    }
}
