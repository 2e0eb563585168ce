/*
 * Shows one detected virus as a floating system overlay with close, uninstall and ignore actions.
 * The host sets the bean and the removed listener, then calls show. show adds the inflated layout
 * to this frame, attaches the frame to the window manager and binds the icon, name and summary.
 * Each action reports a statistics event with a package#virus#details remark and then calls hide,
 * which detaches the window and tells the listener; the Back key also hides. A shown flag keeps
 * show from attaching twice.
 */
package com.elrevex.security.function.virusmonitor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.security.R;
import com.elrevex.security.scan.result.bean.VirusBean;

import unnamed.AppConfig;
import unnamed.IgnoreTipPopup;
import unnamed.Statistics101Bean;
import unnamed.StatisticsReporter;
import unnamed.SystemUtils;
import unnamed.VirusNotifier;
import unnamed.WhiteListStore;

public class VirusFloatView extends FrameLayout implements View.OnClickListener {

    /**
     * Must be set through setVirusInfo before show. While it is null, the bind methods return
     * early and the report text is empty.
     */
    private VirusBean virusInfo;
    /**
     * Inflated once per instance in initViews. show adds it to this frame and hide removes it
     * again.
     */
    private View contentView;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private RemovedListener removedListener;
    /**
     * True between show and hide, and it stops show from attaching the window a second time.
     */
    private boolean shown = false;

    public VirusFloatView(Context context) {
        super(context);
        initViews();
    }

    public VirusFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VirusFloatView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Prefixes each entry with "-" and ends it with a newline, so {"a","b"} gives "-a" and "-b" on
     * separate lines. A null or empty array gives an empty string, which bindSummary2 treats as
     * having no details.
     */
    private String formatDetails(String[] summary) {
        StringBuilder detailBuilder = new StringBuilder();
        if(summary == null){
            return detailBuilder.toString();
        }
        for (String detail : summary) {
            detailBuilder.append("-").append(detail).append("\n");
        }
        return detailBuilder.toString();
    }

    /**
     * Wires the three buttons to onClick. The view joins no window until show is called.
     */
    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.dialog_virus,
                null);
        contentView.findViewById(R.id.tv_dialog_virus_close)
                .setOnClickListener(this);
        contentView.findViewById(
                R.id.tv_dialog_virus_uninstall).setOnClickListener(this);
        contentView.findViewById(R.id.iv_more).setOnClickListener(this);
    }

    /**
     * Builds the remark for this dialog's statistics events, for example "pkg#Name#-a" plus a
     * newline. Unlike the receiver's key, it uses the virus name and the multi-line detail text.
     */
    private String buildReportDetail() {
        if (virusInfo == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(virusInfo.packageName).append("#");
        builder.append(virusInfo.virusName).append("#");
        builder.append(formatDetails(virusInfo.summary));
        return builder.toString();
    }

    private void loadIcon() {
        if (contentView == null || virusInfo == null) {
            return;
        }
        // Falls back to the default APK icon when the package's icon is not found.
        Drawable d = SystemUtils.getPackageIcon(getContext(),
                virusInfo.packageName);
        if (d == null) {
            d = getResources()
                    .getDrawable(R.drawable.ic_apk_default);
        }
        ((ImageView)contentView.findViewById(R.id.iv_virus_apk_icon))
                .setImageDrawable(d);
    }

    private void bindName() {
        if (contentView == null || virusInfo == null) {
            return;
        }
        // An empty app name shows the package name instead.
        if (TextUtils.isEmpty(virusInfo.appName)) {
            ((TextView)contentView.findViewById(
                    R.id.tv_apk_name)).setText(virusInfo.packageName);
        } else {
            ((TextView)contentView.findViewById(
                    R.id.tv_apk_name)).setText(virusInfo.appName);
        }
    }

    private void bindSummary() {
        if (contentView == null || virusInfo == null) {
            return;
        }

        // The two summary colors swap depending on whether a virus name is known. When there is no
        // name, the parenthesised name label is hidden.
        if (TextUtils.isEmpty(virusInfo.virusName)) {
            ((TextView)contentView.findViewById(
                    R.id.tv_virus_summary_title)).setTextColor(this
                    .getContext().getResources()
                    .getColor(R.color.apk_monitor_dialog_name));
            ((TextView)contentView.findViewById(
                    R.id.tv_virus_summary)).setTextColor(this.getContext()
                    .getResources()
                    .getColor(R.color.apk_monitor_dialog_virus));
            contentView.findViewById(R.id.tv_virus_name).setVisibility(View.GONE);
        } else {
            ((TextView)contentView.findViewById(
                    R.id.tv_virus_summary_title)).setTextColor(this
                    .getContext().getResources()
                    .getColor(R.color.apk_monitor_dialog_virus));
            ((TextView)contentView.findViewById(
                    R.id.tv_virus_summary)).setTextColor(this.getContext()
                    .getResources()
                    .getColor(R.color.apk_monitor_dialog_name));

            ((TextView)contentView.findViewById(R.id.tv_virus_name)).setText("("
                    + virusInfo.virusName + ")");
        }
    }

    private void bindSummary2() {
        if (contentView == null || virusInfo == null) {
            return;
        }
        String summary = formatDetails(virusInfo.summary);
        // With no detail lines, the summary title and text are hidden and the advice block is
        // shown instead.
        if (TextUtils.isEmpty(summary)) {
            contentView.findViewById(R.id.tv_virus_summary_title).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_virus_summary).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.GONE);
            ((TextView)contentView.findViewById(
                    R.id.tv_virus_summary)).setText(summary);
        }
    }

    public void show() {
        if (shown) {
            Log.i("VirusFloatView", "return cause already shown");
            return;
        }
        Log.i("VirusFloatView", "showPopupWindow");
        // The application context supplies the window manager and the display width.
        Context appContext = getContext().getApplicationContext();

        if (windowManager == null) {
            windowManager = (WindowManager)appContext.getSystemService("window");
        }
        // Built on the first show and reused for any later show of this instance.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // Both types need overlay permission from the system; from API 26 only
            // TYPE_APPLICATION_OVERLAY is accepted.
            layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // FLAG_NOT_FOCUSABLE is not set, so the window can take key focus, which
            // dispatchKeyEvent needs in order to see Back.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            layoutParams.format = -3;
            // 90% of the screen width, so 1080 px gives 972 px; the height follows the content.
            layoutParams.width = (int) (appContext
                    .getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
        }

        // The child is added first, then the frame goes into the window manager. Binding runs
        // afterwards and only fills the already inflated layout.
        addView(contentView);
        windowManager.addView(this, layoutParams);

        shown = true;
        Log.i("VirusFloatView", "add view");

        loadIcon();
        bindName();
        bindSummary();
        bindSummary2();

    }

    /**
     * Undoes show in reverse order, then notifies the listener. In VirusDialogActivity, the
     * listener may show the next queued dialog or finish.
     */
    public void hide() {
        Log.i("VirusFloatView", "hidePopupWindow");
        removeView(contentView);
        windowManager.removeView(this);

        shown = false;

        if (removedListener != null) {
            removedListener.onRemoved();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back hides the view and is consumed; the key-down and all other keys
        // go to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hide();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Each branch reports vir_box_pop with its own entrance: 2 for close, 1 for uninstall and
        // 3 for ignore.
        switch (v.getId()) {
        case R.id.tv_dialog_virus_close:
            Statistics101Bean mStatBean = new Statistics101Bean();
            mStatBean.operateId = "vir_box_pop";
            mStatBean.entrance = "2";
            mStatBean.remark = buildReportDetail();
            StatisticsReporter.report(mStatBean);
            hide();
            break;
        case R.id.tv_dialog_virus_uninstall:
            // uninstall
            Statistics101Bean mStatBeanUninstall = new Statistics101Bean();
            mStatBeanUninstall.operateId = "vir_box_pop";
            mStatBeanUninstall.entrance = "1";
            mStatBeanUninstall.remark = buildReportDetail();
            StatisticsReporter.report(mStatBeanUninstall);
            // Opens the system uninstall screen for the package, then hides whether or not the
            // user confirms.
            getContext().startActivity(
                    new Intent(Intent.ACTION_DELETE, Uri
                            .parse("package:" + virusInfo.packageName)));
            hide();
            break;
        case R.id.iv_more:
            // The ignore menu is anchored to the more icon. Only a click on its entry whitelists
            // the app, removes its notification, resets the stored scan result, reports the event
            // and hides.
            IgnoreTipPopup popup = new IgnoreTipPopup(getContext());
            popup.setOnMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (virusInfo != null) {
                        WhiteListStore.addToWhiteList(getContext(), virusInfo);
                        VirusNotifier.getInstance().removeVirusNotification(
                                virusInfo.packageName);
                    }
                    AppConfig.getInstance().resetScanResult();
                    Statistics101Bean bean = new Statistics101Bean();
                    bean.operateId = "vir_box_pop";
                    bean.entrance = "3";
                    bean.remark = buildReportDetail();
                    StatisticsReporter.report(bean);
                    hide();
                }
            });
            popup.show(contentView.findViewById(R.id.iv_more));
            break;
        default:
            break;
        }
    }

    public void setRemovedListener(RemovedListener listener) {
        this.removedListener = listener;
    }

    public void setVirusInfo(VirusBean info) {
        this.virusInfo = info;
    }

    /**
     * Told after every hide, whichever action caused it.
     */
    interface RemovedListener{
        void onRemoved();
    }

}
