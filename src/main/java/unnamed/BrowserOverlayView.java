/*
 * Builds a full-screen in-app browser layout in code: a BrowserWebView fills the view, and a 30dp
 * black toolbar is drawn over its bottom edge. The toolbar holds a progress bar and back, refresh,
 * native-browser and close buttons. The constructor creates each control and then passes it to a
 * private add helper, which wraps it in a centered slot of the shared toolbar row. No click
 * handling is set here; callers reach the children through the getters and attach behavior
 * themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopme.BrowserWebView;
import com.loopme.Utils;
import com.loopme.utilites.Drawables;

public final class BrowserOverlayView extends RelativeLayout {

    private final BrowserWebView webView;
    /**
     * Bottom toolbar strip; its children are the black button row and, added last, a white divider
     * line.
     */
    private final RelativeLayout container;
    private final ProgressBar progressBar;
    private final Button backButton;
    private final Button refreshButton;
    private final Button nativeBrowserButton;
    private final Button closeButton;

    public BrowserOverlayView(Context context) {
        super(context);

        // One params object sizes both the overlay and the web view to match their parent.
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(webViewParams);

        webView = new BrowserWebView(context);
        webView.setLayoutParams(webViewParams);
        // The web view is added first so the toolbar, attached afterwards in layoutContainer,
        // draws on top of it.
        addView(webView);
        container = new RelativeLayout(context);
        layoutContainer();
        LinearLayout buttonsContainer = new LinearLayout(context);
        styleContainer(buttonsContainer);
        // Each of the five slots gets a fifth of the screen width, so together they span it; on a
        // 1080-pixel-wide display each slot is 216 pixels.
        int buttonsTotalWidth = Utils.getDisplayMetrics(context).widthPixels / 5;
        LayoutParams btnParentParams = new LayoutParams(buttonsTotalWidth, LayoutParams.MATCH_PARENT);
        // Icons are square at half the toolbar height, since both come from the same 30dp
        // conversion; the integer halving drops any odd pixel.
        int btnDimension = Utils.convertDpToPixel(30.0F) / 2;
        // btnParentParams and btnParams are single instances shared by all five slots and all five
        // controls, so changing either after construction changes every slot.
        LayoutParams btnParams = new LayoutParams(btnDimension, btnDimension);
        btnParams.addRule(CENTER_IN_PARENT);

        // Each control is created just before its add helper runs because the helper reads the
        // final field; reversing the two calls would pass null into the layout.
        progressBar = new ProgressBar(context);
        addProgressBar(context, buttonsContainer, btnParentParams, btnParams);
        backButton = new Button(context);
        addBackButton(context, buttonsContainer, btnParentParams, btnParams);
        refreshButton = new Button(context);
        addRefreshButton(context, buttonsContainer, btnParentParams, btnParams);
        nativeBrowserButton = new Button(context);
        addNativeBrowserButton(context, buttonsContainer, btnParentParams, btnParams);
        closeButton = new Button(context);
        addCloseButton(context, buttonsContainer, btnParentParams, btnParams);

        // Added after the button row so the 1-pixel white line paints over the row's bottom edge.
        container.addView(createDivider(context));
    }

    private View createDivider(Context context) {
        View v = new View(context);
        LayoutParams vParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        vParams.addRule(ALIGN_PARENT_BOTTOM);
        v.setLayoutParams(vParams);
        v.setBackgroundColor(Color.WHITE);

        return v;
    }

    private void addProgressBar(Context context, LinearLayout buttonsContainer, LayoutParams btnParentParams, LayoutParams btnParams) {
        RelativeLayout progressBarParent = new RelativeLayout(context);
        progressBarParent.setLayoutParams(btnParentParams);
        progressBar.setLayoutParams(btnParams);
        progressBarParent.addView(progressBar);
        buttonsContainer.addView(progressBarParent);
    }

    private void styleContainer(LinearLayout buttonsContainer) {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonsContainer.setLayoutParams(buttonParams);
        buttonsContainer.setBackgroundColor(Color.BLACK);
        container.addView(buttonsContainer);
    }

    private void addBackButton(Context context, LinearLayout buttonsContainer, LayoutParams btnParentParams, LayoutParams btnParams) {
        RelativeLayout btnBackParent = new RelativeLayout(context);
        btnBackParent.setLayoutParams(btnParentParams);
        // setBackground exists only from API 16, so older releases fall back to
        // setBackgroundDrawable. The back button starts with its inactive image.
        if (Build.VERSION.SDK_INT < 16) {
            backButton.setBackgroundDrawable(Drawables.BTN_BACK_INACTIVE.decodeImage());
        } else {
            backButton.setBackground(Drawables.BTN_BACK_INACTIVE.decodeImage());
        }
        backButton.setLayoutParams(btnParams);
        btnBackParent.addView(backButton);
        buttonsContainer.addView(btnBackParent);
    }

    private void addRefreshButton(Context context, LinearLayout buttonsContainer, LayoutParams btnParentParams, LayoutParams btnParams) {
        RelativeLayout btnRefreshParent = new RelativeLayout(context);
        btnRefreshParent.setLayoutParams(btnParentParams);
        if (Build.VERSION.SDK_INT < 16) {
            refreshButton.setBackgroundDrawable(Drawables.BTN_REFRESH.decodeImage());
        } else {
            refreshButton.setBackground(Drawables.BTN_REFRESH.decodeImage());
        }
        refreshButton.setLayoutParams(btnParams);
        btnRefreshParent.addView(refreshButton);
        buttonsContainer.addView(btnRefreshParent);
    }

    private void addNativeBrowserButton(Context context, LinearLayout buttonsContainer, LayoutParams btnParentParams, LayoutParams btnParams) {
        RelativeLayout btnNativeBrowseParent = new RelativeLayout(context);
        btnNativeBrowseParent.setLayoutParams(btnParentParams);
        if (Build.VERSION.SDK_INT < 16) {
            nativeBrowserButton.setBackgroundDrawable(Drawables.BTN_NATIVE_BROWSER.decodeImage());
        } else {
            nativeBrowserButton.setBackground(Drawables.BTN_NATIVE_BROWSER.decodeImage());
        }
        nativeBrowserButton.setLayoutParams(btnParams);
        btnNativeBrowseParent.addView(nativeBrowserButton);
        buttonsContainer.addView(btnNativeBrowseParent);
    }

    private void addCloseButton(Context context, LinearLayout buttonsContainer, LayoutParams btnParentParams, LayoutParams btnParams) {
        RelativeLayout btnCloseParent = new RelativeLayout(context);
        btnCloseParent.setLayoutParams(btnParentParams);
        if (Build.VERSION.SDK_INT < 16) {
            closeButton.setBackgroundDrawable(Drawables.BTN_CLOSE.decodeImage());
        } else {
            closeButton.setBackground(Drawables.BTN_CLOSE.decodeImage());
        }
        closeButton.setLayoutParams(btnParams);
        btnCloseParent.addView(closeButton);
        buttonsContainer.addView(btnCloseParent);
    }

    /**
     * Fixes the toolbar at 30dp tall and pins it to the bottom of the overlay; it must run after
     * the web view is added to keep the toolbar above it in draw order.
     */
    private void layoutContainer() {
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(30.0F));
        containerParams.addRule(ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(containerParams);
        addView(container);
    }

    /**
     * The getters hand out the live child views so the owner can wire listeners, toggle the
     * progress bar and load pages in the web view.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getRefreshButton() {
        return refreshButton;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public Button getNativeBrowserButton() {
        return nativeBrowserButton;
    }

    public BrowserWebView getWebView() {
        return webView;
    }
}
