/*
 * Wraps a context on its application context so that each activity launch through
 * startActivity(Intent) first hands the intent to IntentHelper and then starts it.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class AdContextWrapper extends ContextWrapper {

    public static Context wrap(Context context) {
        return new AdContextWrapper(context);
    }

    public AdContextWrapper(Context base) {
        super(base.getApplicationContext());

    }

    @Override
    public void startActivity(Intent intent) {
        Logger.log("wbq", "AdContextWrapper:startActivity");
        IntentHelper.handleIntent(this.getApplicationContext(), intent);
        super.startActivity(intent);
    }
}
