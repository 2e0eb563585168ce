/*
 * Turns the system's close-system-dialogs broadcast into HomeKeyListener calls, choosing the
 * callback from the intent's "reason" extra. The constructor registers the receiver at once on the
 * given context, and unregister removes it from that same context. After unregister, the object
 * cannot listen again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class SystemDialogReceiver {
    private BroadcastReceiver receiver = null;
    private Context context = null;
    private HomeKeyListener listener = null;
    
    public SystemDialogReceiver(Context context,HomeKeyListener listener){
        this.context = context;
        this.listener = listener;
        if(receiver == null){
            receiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reasons other than "homekey", "recentapps" and "lock", and a missing reason,
                    // are ignored.
                    if(intent!=null && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                        String reason = intent.getStringExtra("reason");
                        if(!TextUtils.isEmpty(reason)){
                            if(reason.equals("homekey")){
                                // The listener is read through the outer field and null-checked
                                // before each callback.
                                if(SystemDialogReceiver.this.listener != null){
                                    SystemDialogReceiver.this.listener.onHomeKey();
                                }
                            }else if(reason.equals("recentapps")){
                                if(SystemDialogReceiver.this.listener != null){
                                    SystemDialogReceiver.this.listener.onRecentApps();
                                }
                            }
                            else if (reason.equals("lock")) {
                                if (SystemDialogReceiver.this.listener != null) {
                                    SystemDialogReceiver.this.listener.onLock();
                                }
                            }
                        }
                    }
                }
            };
        }
        context.registerReceiver(receiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister(){
        if(receiver != null){
            // Clearing the field makes a second call do nothing, instead of throwing
            // IllegalArgumentException for a receiver that is no longer registered.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
