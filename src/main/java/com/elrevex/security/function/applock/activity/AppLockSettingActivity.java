/*
 * Shows the app-lock settings as an expandable list. Its groups are unlock mode, passcode,
 * intruder and others, and each row is a switch, a radio choice, a tap item or an intruder
 * wrong-count entry. buildDataList turns the parallel resource arrays and AppLockConfig into
 * GroupBean and ChildBean objects, and GroupAdapter hands them to ChildViewHolder.
 * ChildViewHolder's click handler writes changes back to AppLockConfig or opens dialogs and
 * password screens. The list is rebuilt from config on every resume and on each
 * SettingChangedEvent, so in-memory row state lasts only until the next rebuild. Turning intruder
 * reveal on also starts the camera lock helper and reports a timed statistic.
 */
package com.elrevex.security.function.applock.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBillingManager;
import unnamed.AppComponents;
import unnamed.AppLockConfig;
import unnamed.Logger;
import unnamed.BaseViewHolder;
import unnamed.BriefExitTimeDialog;
import unnamed.CameraAccessChecker;
import unnamed.CameraLockHelper;
import unnamed.ConfigManager;
import unnamed.FeatureSwitch;
import unnamed.IntruderTipDialog;
import unnamed.AppLockManager;
import unnamed.SettingChangedEvent;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;

public class AppLockSettingActivity extends AppLockerBaseActivity {
    private ExpandableListView listView;

    private GroupAdapter adapter;

    /**
     * Holds GroupBean items. The adapter is given this same list object, so clearing and refilling
     * it in buildDataList and then calling notifyDataSetChanged refreshes the view without a new
     * adapter.
     */
    private List dataList = new ArrayList();

    /**
     * Indexed in parallel with titleResIds and childResIds: entry i of each describes group i.
     * titleResIds.length drives the loop, so all three need the same length and order.
     */
    private int[] iconResIds = new int[]{
            R.drawable.app_lock_setting_mode,
            R.drawable.app_lock_setting_key,
            R.drawable.app_lock_setting_intruder,
            R.drawable.app_lock_setting_other

    };
    private int[] titleResIds = new int[]{
            R.string.app_lock_setting_parent_unlock_mode,
            R.string.app_lock_setting_passcode,
            R.string.app_lock_setting_intruder,
            R.string.app_lock_setting_others};
    private int[] unlockModeResIds = new int[]{//解锁模式
            R.string.app_lock_setting_unlock_mode_numbers,// 数字密码
            R.string.app_lock_setting_unlock_mode_pattern,// 密码手势
    };
    private int[] passcodeResIds = new int[]{//密码管理
            R.string.app_lock_setting_passcode_change_passcode,// 修改密码
            R.string.app_lock_setting_passcode_email_setting // 重设邮箱
    };

    private int[] intruderResIds = new int[]{//入侵者管理
            R.string.app_lock_setting_reveal_intruder, // 曝光入侵者
            R.string.app_lock_setting_intruder_wrong_times // 入侵者的密码错误次数
    };

    private int[] othersResIds = new int[]{//其它
            R.string.app_lock_setting_others_brief_eixt,// 允许应用短时间退出
            R.string.app_lock_setting_others_relock  // 退出后再次锁定
    };

    /**
     * Row labels for each group, with sizes 2, 2, 2 and 2, giving 8 rows in total.
     */
    private int[][] childResIds = new int[][]{
            unlockModeResIds,
            passcodeResIds,
            intruderResIds,
            othersResIds,
    };

    /**
     * One tag per row, in the flattened order of childResIds (group 0's rows first, then group
     * 1's, and so on), so there must be exactly as many tags as rows. Bind and click code match
     * rows by position in this array: functionTags[4] is the first intruder row and
     * functionTags[6] the first row of others. Reordering rows means updating those indices.
     */
    private String[] functionTags = new String[]{//特征码
            "MODE_NUMBERS",
            "MODE_PATTERN",

            "CHANGE_PASSWORD",
            "EMAIL_SETTING",

            "REVEAL_INTRUDER",
            "INTRUDER_WRONG_TIMES",


            "BRIEF_EXIT",
            "RElOCK_SCREEN_ON"
    };

    /**
     * Set in onCreate to 1 when AppBillingManager.isSubscriptionHidden() is true, else -1.
     * buildDataList drops the intruder group while it is 0 or below.
     */
    private int lockState;

    private CameraAccessChecker lockHelper;

    private CameraLockHelper lockManager;

    /**
     * 上报 lock_cam_aut 统计（含耗时），然后停止检查器和锁定助手
     */
    private void reportAutoLock(final long startTime, final boolean password, final boolean delayed) {
        // tab encodes the case. It is "2" on the delayed path whatever the camera access,
        // otherwise "1" when access was granted and "0" when not. remark is the elapsed
        // milliseconds since startTime, so on the delayed path it includes the 1000 ms wait,
        // giving something like "1003".
        Statistics101Bean bean = new Statistics101Bean("lock_cam_aut");
        bean.entrance = "0";
        if (delayed) {
            bean.tab = "2";
        } else {
            if (password) {
                bean.tab = "1";
            } else {
                bean.tab = "0";
            }
        }
        bean.remark = "" + (System.currentTimeMillis() - startTime);
        StatisticsReporter.report(bean);
        // Both helpers are released after each report, so the camera lock started from the
        // reveal-intruder switch ends here.
        lockHelper.release();
        lockManager.release();
    }

    /**
     * 启动加速进行中时延迟1秒再上报，否则立即上报
     */
    private void reportAutoLockWithDelay() {
        // needsCameraDelay decides whether the report waits. The camera-access result and start
        // time are captured now, before any wait, so a delayed report still reflects the state at
        // call time.
        final boolean launchBoost = AppComponents.getInstance().getDeviceInfo().needsCameraDelay();
        final long startTime = System.currentTimeMillis();
        final boolean password = lockHelper.hasCameraAccess();
        if (launchBoost) {
            SecurityApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    reportAutoLock(startTime, password, true);
                }
            }, 1000);
        } else {
            reportAutoLock(startTime, password, false);
        }
    }

    /**
     * Must run after setContentView. It builds the rows before creating the adapter so the first
     * layout already has them, and it creates the two camera helpers used by onPause,
     * reportAutoLock and the reveal-intruder switch.
     */
    private void initViews() {
        listView = (ExpandableListView) findViewById(R.id.app_lock_setting_list_view);

        TextView titleTextView = (TextView) findViewById(R.id.common_title_main_text);
        titleTextView.setText(getString(R.string.app_lock_setting_title));

        findViewById(R.id.common_title_back_and_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buildDataList();
        adapter = new AppLockSettingActivity.GroupAdapter(dataList, AppLockSettingActivity.this);
        listView.setAdapter(adapter);

        lockHelper = new CameraAccessChecker(this);
        lockManager = CameraLockHelper.getInstance(this);
    }

    private void buildDataList() {
        Logger.debug("kvan", "set MainDataList");
        // Cleared first because this runs on every resume and settings event; without the clear,
        // groups would pile up.
        dataList.clear();

        // index runs through functionTags across all groups, so it continues from 2 into group 1,
        // from 4 into group 2 and from 6 into group 3.
        int index = 0;
        for (int i = 0; i < titleResIds.length; i++) {
            GroupBean bean = new GroupBean(iconResIds[i], getString(titleResIds[i]));
            for (int j = 0; j < childResIds[i].length; j++) {
                ChildBean childExitBean = new ChildBean(getString(childResIds[i][j]), functionTags[index]);
                index++;
                // Every row holds a reference to its group's children list, which is still being
                // filled here. By bind time that list holds all siblings, so the radio rows can
                // clear each other and the wrong-times row can read the reveal-intruder row at
                // position 0.
                childExitBean.setChildren(bean.getChildren());
                switch (i) {
                    case 0:
                        childExitBean.setType(1);
                        //设置数字密码是否被选中
                        if (j == 0 && 1 == AppLockConfig.getInstance().getLockMode()) {
                            childExitBean.setOn(true);
                        }
                        //设置密码手势是否被选中
                        if (j == 1 && 2 == AppLockConfig.getInstance().getLockMode()) {
                            childExitBean.setOn(true);
                        }

                        break;
                    case 1:
                        childExitBean.setType(2);
                        break;
                    case 2:
                        //曝光入侵者
                        if (j == 0) {
                            childExitBean.setType(0);
                            // 设置曝光入侵者的开启和关闭
                            childExitBean.setOn(AppLockConfig.getInstance().isIntruderEnabled());
                        }
                        // 入侵者的密码错误次数
                        if (j == 1) {
                            childExitBean.setType(3);
                        }
                        break;
                    case 3:
                        //其它：短时间退出和再次锁定
                        childExitBean.setType(0);
                        if (j == 0) {
                            // A stored brief-exit code of 0 means off. Any nonzero code turns the
                            // switch on, and bind then shows the matching duration.
                            if (AppLockConfig.getInstance().getBriefExitTime() != 0) {
                                childExitBean.setOn(true);
                            } else {
                                childExitBean.setOn(false);
                            }
                        }
                        if (j == 1 && AppLockConfig.getInstance().isRelockScreenOn()) {
                            childExitBean.setOn(true);
                        }
                        break;
                    default:
                        break;
                }
                bean.addChild(childExitBean);
            }
            dataList.add(bean);
        }

        // Removes the intruder group (index 2) when there is no front camera or lockState is not
        // positive. On the first build from onCreate, lockState is still 0, so the group is
        // dropped then. The onResume rebuild that follows uses the value assigned in onCreate.
        if (!FeatureSwitch.hasFrontCamera() || lockState <= 0) {
            dataList.remove(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);

        initViews();
        // Registers this activity so onEventMainThread receives SettingChangedEvent; onDestroy
        // unregisters it.
        SecurityApplication.getEventBus().register(this);
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lock_set_enter";
        StatisticsReporter.report(bean);
        lockState = (AppBillingManager.isSubscriptionHidden() ? 1 : -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
    }

    /**
     * Rebuilds the rows from AppLockConfig and redraws, picking up values changed by the dialogs
     * or other screens.
     */
    public void onEventMainThread(SettingChangedEvent event) {
        this.buildDataList();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera access checker whenever the screen leaves the foreground.
        lockHelper.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null only before initViews has run. Re-reading the rows on resume makes
        // results from the password screens started here, such as a newly set password or lock
        // mode, show up.
        if (adapter != null) {
            buildDataList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One section header with its rows. The constructor's first argument receives the group's icon
     * resource id.
     */
    class GroupBean {
        private int groupType;
        private String title;
        List children = new ArrayList();

        public GroupBean(int groupType, String title) {
            this.groupType = groupType;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void addChild(ChildBean childBean) {
            this.children.add(childBean);
        }

        public List getChildren() {
            return children;
        }

    }

    /**
     * Serves GroupBean and ChildBean objects from the shared list by position.
     */
    class GroupAdapter extends BaseExpandableListAdapter {

        private List groups;
        private Context context;

        public GroupAdapter(List groups, Context context) {
            this.groups = groups;
            this.context = context;
        }

        /**
         * Rows are not selectable through the list itself. Taps are taken by the listeners that
         * ChildViewHolder sets on each row's own views.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            GroupBean bean = (GroupBean) groups.get(groupPosition);
            return bean.getChildren().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return Integer.valueOf(childPosition).longValue();
        }

        /**
         * Reuses a recycled row view and its ChildViewHolder from the tag when one is available,
         * inflating only on first use. bind then resets the views for the row's type.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_lock_setting_child_item, parent, false);

                holder = new ChildViewHolder(convertView, this);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            GroupBean bean = (GroupBean) groups.get(groupPosition);
            List childList = bean.getChildren();
            holder.bind((ChildBean) childList.get(childPosition));

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupBean bean = (GroupBean) groups.get(groupPosition);
            return bean.getChildren().size();
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return Integer.valueOf(groupPosition).longValue();
        }

        /**
         * Expands the group each time its header is drawn, so every section is shown open.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            ((ExpandableListView) parent).expandGroup(groupPosition);

            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.security_setting_group,
                        parent, false);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.bind((GroupBean) groups.get(groupPosition));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

    }

    /**
     * Holds the header views; bind sets only the title text.
     */
    class GroupViewHolder extends BaseViewHolder {

        private GroupBean group;
        private LinearLayout divider;
        private TextView titleView;

        public GroupViewHolder(View container) {
            setRootView(container);

            divider = (LinearLayout) container.findViewById(R.id.security_setting_group_divider);
            titleView = (TextView) container.findViewById(R.id.security_setting_group_title);
        }

        public void bind(GroupBean group) {
            this.group = group;
            titleView.setText(group.getTitle());
        }
    }

    /**
     * One row's views. The same instance listens to the switch icon, the radio icon and the whole
     * row, and onClick decides what to do from which view was tapped and the row's type.
     */
    class ChildViewHolder extends BaseViewHolder implements View.OnClickListener {
        private ChildBean data;
        private BaseExpandableListAdapter adapter;

        private TextView titleView;
        private ImageView radioIcon;
        private ImageView selectIcon;
        private TextView hintView;//短时间退出的时间提示
        private TextView statusView;

        public ChildViewHolder(View container, BaseExpandableListAdapter adapter) {
            this.adapter = adapter;
            setRootView(container);

            selectIcon = (ImageView) findView(R.id.select_setting_item);
            selectIcon.setOnClickListener(this);

            titleView = (TextView) findView(R.id.title_setting_item);

            radioIcon = (ImageView) findView(R.id.radio_setting_item);
            radioIcon.setOnClickListener(this);

            getRootView().setOnClickListener(this);
            hintView = (TextView) findView(R.id.select_setting_hint);
            statusView = (TextView) findView(R.id.select_setting_statu);
        }

        /**
         * Views are recycled, so each type sets the visibility of its own icons and its
         * background. statusView is hidden first and shown only for type 3.
         */
        public void bind(ChildBean data) {
            this.data = data;
            statusView.setVisibility(View.GONE);
            switch (data.getType()) {
                case 2: // 点击
                    radioIcon.setVisibility(View.GONE);
                    selectIcon.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    getRootView().setBackgroundResource(R.drawable.common_dialog_btn_selector);
                    break;
                case 0: // 开关
                    radioIcon.setVisibility(View.GONE);
                    selectIcon.setVisibility(View.VISIBLE);
                    getRootView().setBackgroundColor(Color.parseColor("#00ffffff"));
                    if (data.isOn()) {
                        //设置退出的时间
                        if (data.getFunctionTag().equals(functionTags[6])) {
                            String minutes = "";
                            String seconds = getString(R.string.app_lock_setting_brief_eixt_seconds);
                            String minute = getString(R.string.app_lock_setting_brief_eixt_minutes);
                            switch (AppLockConfig.getInstance().getBriefExitTime()) {
                                case 1:
                                    minutes = "15" + seconds;
                                    break;
                                case 2:
                                    minutes = "30" + seconds;
                                    break;
                                case 3:
                                    minutes = "1" + minute;
                                    break;
                                case 4:
                                    minutes = "3" + minute;
                                    break;
                                case 5:
                                    minutes = "5" + minute;
                                    break;
                                case 6:
                                    minutes = "10" + minute;
                                    break;
                                case 7:
                                    minutes = "30" + minute;
                                    break;
                                default:
                                    break;
                            }

                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(minutes);
                        }
                        selectIcon.setImageResource(R.drawable.security_settings_switch_on);
                    } else {
                        hintView.setVisibility(View.GONE);
                        selectIcon.setImageResource(R.drawable.security_settings_switch_off);
                    }
                    break;
                case 1: // 数字密码和密码手势两个单选
                    radioIcon.setVisibility(View.VISIBLE);
                    selectIcon.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    getRootView().setBackgroundColor(Color.parseColor("#00ffffff"));
                    if (data.isOn()) {
                        radioIcon.setImageResource(R.drawable.ic_check_on);
                    } else {
                        radioIcon.setImageResource(R.drawable.ic_check_off);
                    }
                    break;
                case 3: // 入侵者的密码错误次数
                    radioIcon.setVisibility(View.GONE);
                    selectIcon.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    if (data.getFunctionTag().equals(functionTags[5])) {
                        // The wrong-times row is greyed out, with no pressed background, while its
                        // sibling reveal-intruder row (position 0 of the shared list) is off. It
                        // is drawn normally when that row is on.
                        if (!((ChildBean) data.getChildren().get(0)).isOn()) {
                            Logger.debug("kvan", "intruder is no on");
                            titleView.setTextColor(Color.parseColor("#BEBEBE"));
                            statusView.setTextColor(Color.parseColor("#BEBEBE"));
                            getRootView().setBackgroundResource(0);
                        } else {
                            Logger.debug("kvan", "intruder is on");
                            getRootView().setBackgroundResource(R.drawable.common_dialog_btn_selector);
                            titleView.setTextColor(Color.parseColor("#434A54"));
                            statusView.setTextColor(Color.parseColor("#434A54"));
                        }
                        int times = AppLockConfig.getInstance().getIntruderWrongTimes();

                        String timeText = "";
                        // Exactly 2 has its own string. Other counts are written as number, space
                        // and unit, so 3 becomes "3 " plus the times string.
                        if (2 == times) {
                            timeText = getString(R.string.app_lock_setting_intruder_twice);
                        } else {
                            timeText = times + " " + getString(R.string.app_lock_setting_intruder_times);
                        }
                        statusView.setText(timeText);
                    }
                    break;
                default:
                    break;
            }

            titleView.setText(data.getName());
        }

        @Override
        public void onClick(View v) {
            // Handles switch taps on type-0 rows. The brief-exit switch only opens a dialog and
            // does not toggle here.
            if (v.equals(selectIcon) && data.getType() == 0) {
                if (data.getFunctionTag().equals(functionTags[4])) {
                    // Only when turning reveal on: the camera lock helper starts, and one second
                    // later the timed statistic is reported. The report may wait another second
                    // inside reportAutoLockWithDelay.
                    if (!data.isOn()) {
                        lockManager.start();
                        SecurityApplication.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppLockSettingActivity.this.reportAutoLockWithDelay();
                            }
                        }, 1000);
                    }
                    Logger.debug("kvan", "reveal intruder on");
                    // Flips the state in memory, redraws this row, and notifies the adapter so the
                    // wrong-times row re-reads the new state through the shared list. The new
                    // value is then saved to config.
                    data.setOn(!data.isOn());
                    bind(data);
                    adapter.notifyDataSetChanged();
                    AppLockConfig.getInstance().setIntruderEnabled(data.isOn());
                    ConfigManager configManager = AppComponents.getInstance().getConfigManager();
                    // The flag is set on the first toggle; later toggles leave it true.
                    if (!configManager.getBoolean("key_intruder_setting_changed", false)) {
                        configManager.putBoolean("key_intruder_setting_changed", true);
                    }
                }
                if (data.getFunctionTag().equals(functionTags[7])) {
                    Logger.debug("kvan", "relock screen on");
                    data.setOn(!data.isOn());
                    bind(data);

                    AppLockConfig.getInstance().setRelockScreenOn(data.isOn());
                }
                if (data.getFunctionTag().equals(functionTags[6])) {
                    Logger.debug("kvan", "allow brief exit");
                    BriefExitTimeDialog dialog = new BriefExitTimeDialog(AppLockSettingActivity.this);
                    dialog.show();
                }
            }
            // A row tap on the wrong-times item opens the dialog only while reveal intruder is on,
            // matching the greyed-out state drawn in bind.
            if (v.equals(getRootView()) && data.getType() == 3) {// 入侵者的密码错误次数
                // 只有在曝光入侵者开启时才允许点击进入入侵者的密码错误次数
                if (data.getFunctionTag().equals(functionTags[5]) && ((ChildBean) data.getChildren().get(0)).isOn()) {
                    Logger.debug("kvan", "allow wrong password times");
                    IntruderTipDialog dialog = new IntruderTipDialog(AppLockSettingActivity.this);
                    dialog.show();
                } else {
                    Logger.debug("kvan", "reveal intruder is no on");
                }
            }
            if (v.equals(getRootView()) && data.getType() == 0) {
                //允许应用短时间退出
                if (data.getFunctionTag().equals(functionTags[6])) {
                    Logger.debug("kvan", "allow brief exit");
                    BriefExitTimeDialog dialog = new BriefExitTimeDialog(AppLockSettingActivity.this);
                    dialog.show();
                }
            }
            if (v.equals(radioIcon) && data.getType() == 1) {// 处理单选
                // Clears every radio in the group first. If the chosen mode has no password yet, a
                // setup screen is started instead, and both radios stay unchecked until the
                // onResume rebuild restores them from AppLockConfig.
                for (ChildBean bean : (List<ChildBean>) data.getChildren()) {
                    bean.setOn(false);
                }
                if (data.getFunctionTag().equals(functionTags[0])) {
                    Logger.debug("kvan", "number mode");
                    if (AppLockManager.getInstance().hasNumberPassword()) {
                        AppLockConfig.getInstance().setLockMode(1);
                        data.setOn(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        InitializationPasswordActivity.startResetNumberPassword();
                    }
                }
                if (data.getFunctionTag().equals(functionTags[1])) {
                    Logger.debug("kvan", "pattern mode");
                    if (!AppLockManager.getInstance().hasPatternPassword()) {
                        startActivity(SetPasswordActivity.createIntent(AppLockSettingActivity.this));
                    } else {
                        AppLockConfig.getInstance().setLockMode(2);
                        data.setOn(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (v.equals(getRootView()) && data.getType() == 2) {//处理点击
                if (data.getFunctionTag().equals(functionTags[2])) {
                    // Change passcode routes by the current lock mode: mode 1 goes to the number
                    // reset flow and mode 2 to the pattern setup screen. Any other mode does
                    // nothing.
                    int t = AppLockConfig.getInstance().getLockMode();
                    Logger.debug("kvan", "change pass code " + t);
                    if (1 == t) {
                        InitializationPasswordActivity.startResetPassword();
                    } else if (2 == t) {
                        startActivity(SetPasswordActivity.createIntent(AppLockSettingActivity.this));
                    }
                }
                if (data.getFunctionTag().equals(functionTags[3])) {
                    Logger.debug("kvan", "email setting");
                    InitializationPasswordActivity.startResetEmail();
                }
            }
        }
    }

    /**
     * One row: its label, type code, on state, tag, and a reference to the list of all rows in its
     * group, itself included.
     */
    class ChildBean {
        private String name;
        private int type; // 0 开关, 1 单选, 2 点击, 3 错误次数
        private boolean on;
        private List children = new ArrayList();
        private String functionTag;  // 特殊点击事件的唯一的识别码

        public ChildBean(String name, String functionTag) {
            this.name = name;
            this.functionTag = functionTag;
        }

        public String getFunctionTag() {
            // Returns "" for a null tag, so the equals checks against functionTags never throw.
            return functionTag != null ? functionTag : "";
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setChildren(List children) {
            this.children = children;
        }

        public void setOn(boolean on) {
            this.on = on;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public boolean isOn() {
            return on;
        }

        public List getChildren() {
            return children;
        }

        @Override
        public String toString() {
            return "AppLockSettingChildBean{"
                    + "mType=" + type
                    + ", mName='" + name + '\''
                    + ", mIsON=" + on
                    + ", mFunctionTag='" + functionTag + '\''
                    + '}';
        }
    }

}
