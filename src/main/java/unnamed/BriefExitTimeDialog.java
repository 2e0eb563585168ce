package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers brief exit times from 15 seconds to 30 minutes, plus a cancel row.
 */
public class BriefExitTimeDialog extends BaseDialog
{

	private List timeLabels = new ArrayList();
	private ListView timeList;

	public BriefExitTimeDialog(Activity activity)
	{
		super(activity);

		setContentView(R.layout.dialog_app_lock_set_brief_exit_time);
		timeList = (ListView) findViewById(R.id.set_brief_exit_time_list);
		String str1 = getStringById(R.string.app_lock_setting_brief_eixt_seconds);
		String str2 = getStringById(R.string.app_lock_setting_brief_eixt_minutes);
		timeLabels.add((new StringBuilder()).append("15").append(str1).toString());
		timeLabels.add((new StringBuilder()).append("30").append(str1).toString());
		timeLabels.add((new StringBuilder()).append("1").append(str2).toString());
		timeLabels.add((new StringBuilder()).append("3").append(str2).toString());
		timeLabels.add((new StringBuilder()).append("5").append(str2).toString());
		timeLabels.add((new StringBuilder()).append("10").append(str2).toString());
		timeLabels.add((new StringBuilder()).append("30").append(str2).toString());
		timeLabels.add(getStringById(R.string.common_cancel));
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view,
							int position, long id)
					{
						// Row positions map to stored codes 1 to 7 in list order, and cancel
						// stores 0. Reordering the labels requires changing this mapping too.
						switch (position)
						{
						case 0:
							AppLockConfig.getInstance().setBriefExitTime(1);
							break;

						case 1:
							AppLockConfig.getInstance().setBriefExitTime(2);
							break;

						case 2:
							AppLockConfig.getInstance().setBriefExitTime(3);
							break;

						case 3:
							AppLockConfig.getInstance().setBriefExitTime(4);
							break;

						case 4:
							AppLockConfig.getInstance().setBriefExitTime(5);
							break;

						case 5:
							AppLockConfig.getInstance().setBriefExitTime(6);
							break;
						case 6:
							AppLockConfig.getInstance().setBriefExitTime(7);
							break;
						case 7:
							AppLockConfig.getInstance().setBriefExitTime(0);
							break;
						}
						dismiss();
					}

				});
		timeList.setAdapter(new TimeAdapter(getContext()));
		// -1 and -2 are the match_parent and wrap_content layout values, so the dialog is full
		// width and as tall as its content.
		setSize(-1, -2);
	}

	class TimeAdapter extends BaseAdapter
	{

		LayoutInflater inflater;

		@Override
		public int getCount() {
			return timeLabels.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are never looked up by object or id. Rows are built straight from timeLabels.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layoutId = R.layout.dialog_app_lock_set_brief_exit_time_item;
			// convertView is not reused, so a fresh row is inflated for each call.
			View view = inflater.inflate(layoutId, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.brief_eixt_time);
			textView.setText((CharSequence) timeLabels.get(position));
			return view;
		}

		public TimeAdapter(Context context) {
			this.inflater = ((LayoutInflater) context
					.getSystemService("layout_inflater"));
		}
	}

}
