/*
 * Binds the grouped settings list: group headers with a title and divider, and child rows that
 * show either an on/off switch or a navigation entry. Each switch row reads its state from
 * AppSettings when drawn. Tapping a switch flips that setting, reports a statistics event and
 * calls notifyDataSetChanged so the row redraws from the new value. Advanced protection is driven
 * by device-admin status instead: its row syncs the setting from that status, and its switch opens
 * AdvancedProtectionDialog to enable or disable admin with request code 4.
 * refreshAdvancedProtection re-reads the admin status afterwards and updates the list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.language.activity.LanguageSettingActivity;
import com.elrevex.security.scan.result.IgnoreListActivity;
import com.elrevex.security.service.GuardService;

import java.util.List;

public class SecuritySettingAdapter extends GroupedListAdapter {
    private Drawable switchOnDrawable;
    private Drawable switchOffDrawable;

    /**
     * Both are taken from the AppComponents singleton when the adapter is created, and are shared
     * by every row listener.
     */
    private AppSettings settings = AppComponents.getInstance().getSettings();
    private ConfigManager preferences = AppComponents.getInstance().getConfigManager();
    private ClickGuard clickFilter;

    public SecuritySettingAdapter(List groups, Context context) {
        super(groups, context);
        clickFilter = new ClickGuard();
        Resources resources = context.getResources();
        switchOnDrawable = resources.getDrawable(R.drawable.security_settings_switch_on);
        switchOffDrawable = resources.getDrawable(R.drawable.security_settings_switch_off);
    }

    /**
     * type identifies the switch: 1 real-time, 3 browser history, 4 search history, 5 clipboard, 6
     * user experience program, 7 and 8 the two Wi-Fi options, 9 ongoing notification. tab is "1"
     * when turned on and "2" when turned off.
     */
    private void reportSwitchChange(int type, boolean on) {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "side_set_swi";
        bean.entrance = String.valueOf(type);
        bean.tab = on ? "1" : "2";
        StatisticsReporter.report(bean);
    }

    /**
     * Type 1 is the enable prompt, where confirm starts the device-admin request. Type 2 is the
     * disable prompt, which can also be dismissed by touching outside, and where the cancel
     * button, labelled discard, opens admin settings. Other values show type 1 styling, but
     * neither button does anything for them.
     */
    private void showAdvancedDialog(final int dialogType) {
        boolean cancelTouchout = false;
        int dType = 1;
        switch (dialogType) {
            case 1:
                dType = 1;
                break;
            case 2:
                dType = 2;
                cancelTouchout = true;
                break;
        }
        AdvancedProtectionDialog dialog = new AdvancedProtectionDialog((Activity) context, 
                cancelTouchout, dType);
        dialog.setButtonListener(new ConfirmDialog.ButtonListener() {

            @Override
            public void onConfirm() {
                if (dialogType == 1) {
                    ((Activity) context).startActivityForResult(SystemUtils.createDeviceAdminIntent(context), 4);
                    SystemUtils.reportValue("adva_confirm_cli");
                }
            }

            @Override
            public void onCancel() {
                if (dialogType == 2) {
                    // If admin settings cannot be opened, admin is removed directly and the
                    // setting cleared so the switch redraws off. The click is reported whether or
                    // not that happened.
                    try {
                        ((Activity) context).startActivityForResult(SystemUtils.createDeviceAdminSettingsIntent(context),
                                4);
                    } catch (Exception e) {
                        SystemUtils.removeDeviceAdmin(context);
                        settings.setAdvancedProtectionEnabled(false);
                        notifyDataSetChanged();
                    } finally {
                        SystemUtils.reportValue("adva_deactivate_cli");
                    }
                }
            }

            @Override
            public void onBack() {
            }
        });
        // No action is taken in onBack, so backing out leaves every setting unchanged.
        dialog.showFixedHeight();
    }

    private void reportItemClick(int type) {
        // Codes: 1 ignore list, 3 update, 4 user experience program. The language entry reports
        // nothing.
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "side_set_cli";
        bean.entrance = String.valueOf(type);
        StatisticsReporter.report(bean);
    }

    @Override
    public View createChildView(final int groupPosition, int childPosition,
                                boolean isLast, View convertView, ViewGroup parent) {

        final ItemHolder itemHolder;
        // Views are recycled, so everything set below has to be set again on each bind; otherwise
        // a reused row keeps the previous row's state.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.security_setting_item, parent, false);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Both views are reset to visible first because navigation rows hide the switch, and a
        // recycled view may come from one of them.
        itemHolder.titleView.setVisibility(View.VISIBLE);
        itemHolder.switchView.setVisibility(View.VISIBLE);

        final SettingItem settingItem = (SettingItem) getChild(groupPosition, childPosition);
        itemHolder.titleView.setText(settingItem.getType().getTitleHtml(context));
        final SettingItemType itemType = settingItem.getType();
        switch (itemType) {
            case REAL_TIME_PROTECTION:
                if (settings.isRealTimeProtectionEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case ADVANCED_PROTECTION:
                // The row shows the live device-admin status and writes it back into settings on
                // every bind, so the switch click logic below reads an up-to-date value.
                if (SystemUtils.isDeviceAdminActive(context)) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                    settings.setAdvancedProtectionEnabled(true);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                    settings.setAdvancedProtectionEnabled(false);
                }
                break;
            case BROWSER_HISTORY:
                if (settings.isBrowserHistoryEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case SEARCH_HISTORY:
                if (settings.isSearchHistoryEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case CLIPBOARD_CONTENT:
                if (settings.isClipboardContentEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case USER_EXPERIENCE_PROGRAM:
                if (settings.isUserExperienceProgramEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case WIFI_STRANGE:
                if (settings.isWifiStrangeEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case WIFI_RISK:
                if (settings.isWifiRiskEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            case ONGOING_NOTIFICATION:
                if (settings.isOngoingNotificationEnabled()) {
                    itemHolder.switchView.setImageDrawable(switchOnDrawable);
                } else {
                    itemHolder.switchView.setImageDrawable(switchOffDrawable);
                }
                break;
            default:
                break;
        }

        // entries that open a screen have no switch and a clickable background
        if (!SettingItemType.IGNORE_LIST.equals(itemType) && !SettingItemType.LANGUAGE.equals(itemType)
                && !SettingItemType.UPDATE.equals(itemType)) {
            convertView.setBackgroundColor(
                    context.getResources().getColor(R.color.trans));
        } else {
            itemHolder.switchView.setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(R.drawable.bg_card_menu_item);
        }

        // The flag stays visible while key_advanced_protection is true, which is also the default
        // when unset. The first tap on this switch sets it to false.
        if (itemType.equals(SettingItemType.ADVANCED_PROTECTION)) {
            if (preferences.getBoolean("key_advanced_protection", 
                    true)) {
                itemHolder.flagView.setVisibility(View.VISIBLE);
            }
        } else {
            itemHolder.flagView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that the guard reports as too quick are dropped, which keeps a double tap
                // from opening a screen twice.
                if (clickFilter.isQuickClick(v)) {
                    return;
                }
                // Only these four types react to a row tap. Switch rows act through their switch
                // view instead, and user experience program reacts to both.
                switch (settingItem.getType()) {
                    case USER_EXPERIENCE_PROGRAM:
                        ConsentHelper.show(context);
                        reportItemClick(4);
                        break;
                    case IGNORE_LIST:
                        IgnoreListActivity.start(context, 2);
                        reportItemClick(1);
                        break;
                    case LANGUAGE:
                        Intent intent = LanguageSettingActivity.createIntent(context, 1);
                        context.startActivity(intent);
                        break;
                    case UPDATE:
                        SystemUtils.openMarketPage();
                        reportItemClick(3);
                        break;
                }

            }
        });

        itemHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemType is captured at bind time, so after recycling the listener always
                // matches the row it was last bound to.
                switch (itemType) {
                    case REAL_TIME_PROTECTION:
                        if (settings.isRealTimeProtectionEnabled()) {
                            settings.setRealTimeProtectionEnabled(false);
                            reportSwitchChange(1, false);
                        } else {
                            settings.setRealTimeProtectionEnabled(true);
                            reportSwitchChange(1, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case ADVANCED_PROTECTION:
                        // The flag is cleared on the first tap, before the dialog is shown, so it
                        // disappears even if the dialog is cancelled.
                        preferences.putBoolean("key_advanced_protection", false);
                        itemHolder.flagView.setVisibility(View.GONE);
                        // The current state chooses the dialog: enabled asks to disable (type 2),
                        // disabled asks to enable (type 1).
                        if (settings.isAdvancedProtectionEnabled()) {
                            showAdvancedDialog(2);
                            SystemUtils.reportEvent("adva_prot_cli", "2");
                        } else {
                            showAdvancedDialog(1);
                            SystemUtils.reportEvent("adva_prot_cli", "1");
                        }
                        break;
                    case BROWSER_HISTORY:
                        if (settings.isBrowserHistoryEnabled()) {
                            settings.setBrowserHistoryEnabled(false);
                            reportSwitchChange(3, false);
                        } else {
                            settings.setBrowserHistoryEnabled(true);
                            reportSwitchChange(3, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case SEARCH_HISTORY:
                        if (settings.isSearchHistoryEnabled()) {
                            settings.setSearchHistoryEnabled(false);
                            reportSwitchChange(4, false);
                        } else {
                            settings.setSearchHistoryEnabled(true);
                            reportSwitchChange(4, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case CLIPBOARD_CONTENT:
                        if (settings.isClipboardContentEnabled()) {
                            settings.setClipboardContentEnabled(false);
                            reportSwitchChange(5, false);
                        } else {
                            settings.setClipboardContentEnabled(true);
                            reportSwitchChange(5, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case USER_EXPERIENCE_PROGRAM:
                        if (settings.isUserExperienceProgramEnabled()) {
                            settings.setUserExperienceProgramEnabled(false);
                            reportSwitchChange(6, false);
                        } else {
                            settings.setUserExperienceProgramEnabled(true);
                            reportSwitchChange(6, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case WIFI_STRANGE:
                        if (settings.isWifiStrangeEnabled()) {
                            settings.setWifiStrangeEnabled(false);
                            reportSwitchChange(7, false);
                        } else {
                            settings.setWifiStrangeEnabled(true);
                            reportSwitchChange(7, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case WIFI_RISK:
                        if (settings.isWifiRiskEnabled()) {
                            settings.setWifiRiskEnabled(false);
                            reportSwitchChange(8, false);
                        } else {
                            settings.setWifiRiskEnabled(true);
                            reportSwitchChange(8, true);
                        }
                        notifyDataSetChanged();
                        break;
                    case ONGOING_NOTIFICATION:
                        if (settings.isOngoingNotificationEnabled()) {
                            settings.setOngoingNotificationEnabled(false);
                            reportSwitchChange(9, false);
                        } else {
                            settings.setOngoingNotificationEnabled(true);
                            reportSwitchChange(9, true);
                        }
                        // After the flag flips, GuardService is sent command 10 so the running
                        // service can pick up the change.
                        context.startService(GuardService.newCommandIntent(context, 10, null));
                        notifyDataSetChanged();
                        break;
                }
            }
        });
        return convertView;
    }

    @Override
    public View createGroupView(int groupPosition, boolean isExpanded,
                                View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.security_setting_group, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        final SettingGroup settingGroup = (SettingGroup) getGroupItem(groupPosition);
        holder.titleView.setText(settingGroup.getTitleResId());
        // The first group has no divider above it. Every later group shows one, and this has to be
        // set explicitly because headers are recycled.
        if (groupPosition == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * When admin has just become active while the setting still says off, Android 4.4 and below
     * also get the success dialog, and the grant is reported. In every case the setting is then
     * synced to the real admin status and the list is redrawn.
     */
    public void refreshAdvancedProtection() {
        boolean isActive = SystemUtils.isDeviceAdminActive(context);
        if (isActive && !settings.isAdvancedProtectionEnabled()) {
            if (isActive && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                new AdvancedProtectionOpenDialog((Activity) context, true)
                .showFixedHeight();
            }
            if (isActive) {
                SystemUtils.reportValue("adva_juri_open");
            } else {
                SystemUtils.reportValue("adva_juri_close");
            }
        }
        settings.setAdvancedProtectionEnabled(isActive);
        notifyDataSetChanged();
    }

    /**
     * Caches the three row views so a recycled row skips the findViewById lookups.
     */
    class ItemHolder {

        private ImageView switchView;
        private TextView titleView;
        private ImageView flagView;

        public ItemHolder(View convertView) {
            titleView = (TextView) convertView
                    .findViewById(R.id.security_setting_item_title);
            switchView = (ImageView) convertView
                    .findViewById(R.id.security_setting_item_switch);
            flagView = (ImageView) convertView
                    .findViewById(R.id.security_setting_item_flag);
        }
    }

    /**
     * Caches the header title and divider for recycled group views.
     */
    class GroupHolder {

        private TextView titleView;
        private LinearLayout divider;

        public GroupHolder(View convertView) {
            divider = (LinearLayout) convertView
                    .findViewById(R.id.security_setting_group_divider);
            titleView = (TextView) convertView
                    .findViewById(R.id.security_setting_group_title);
        }
    }
}
