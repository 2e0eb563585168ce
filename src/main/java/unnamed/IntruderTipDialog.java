package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrevex.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks after how many wrong attempts the intruder photo is taken (2 to 5); the choice is saved
 * and posts SettingChangedEvent.
 */
public class IntruderTipDialog extends BaseDialog {
    private static final int[] TIMES = {2, 3, 4, 5};

    public IntruderTipDialog(Activity activity) {
        super(activity, true);
        setContentView(R.layout.dialog_intruder_wrong_times);
        ListView list = (ListView) findViewById(R.id.intruder_wrong_times_list);
        List<String> labels = new ArrayList<String>();
        for (int times : TIMES) {
            labels.add(2 == times ? getStringById(R.string.app_lock_setting_intruder_twice)
                    : times + " " + getStringById(R.string.app_lock_setting_intruder_times));
        }
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_app_lock_set_brief_exit_time_item,
                R.id.brief_eixt_time, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLockConfig.getInstance().setIntruderWrongTimes(TIMES[position]);
                dismiss();
            }
        });
    }
}
