/*
 * Shows the outcome of a security scan as a vertical list of cards, one per issue found (malware
 * apps, a failed cloud scan, app lock, real-time protection, search and browser history,
 * clipboard, junk), plus summary cards that are not counted as issues. onCreate builds every card
 * from the shared ScanMaster results in a fixed order and counts the issue cards in issueCount.
 * Each card removal decrements that count, and once it reaches zero the activity opens
 * AdNewActivity and finishes with a result code that sums up what was resolved. Cards can be
 * handled one by one, or in sequence through the resolve-all button: resolveNextCard works through
 * malware first, waiting in onResume for the system uninstall screen, and then the remaining
 * cards. Card removals and slow cleanups run on a private task thread that executes queued tasks
 * strictly one at a time, while view changes are posted back to the UI thread.
 */
package com.elrevex.security.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrevex.security.AdNewActivity;
import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.applock.activity.AppLockActivity;
import com.elrevex.security.function.applock.activity.AppLockPreActivity;
import com.elrevex.security.scan.result.IgnoreListActivity;
import com.elrevex.security.scan.result.PrivacyHistoryActivity;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.AppLockCache;
import unnamed.AppComponents;
import unnamed.AppLockManager;
import unnamed.AppLockCallback;
import unnamed.AppConfig;
import unnamed.CardDialog;
import unnamed.ScanMaster;
import unnamed.MemoryScanner;
import unnamed.JunkScanManager;
import unnamed.HistoryCleaner;
import unnamed.SearchCleaner;
import unnamed.ClipboardScanner;
import unnamed.ScanCallbacks;
import unnamed.WhiteListStore;
import unnamed.ClipboardDialog;
import unnamed.JunkDialog;
import unnamed.ScanEventReporter;
import unnamed.LockerScanResult;
import unnamed.ScanResult;
import unnamed.ProcessScanResult;
import unnamed.CardMenuPopup;
import unnamed.ClickGuard;
import unnamed.ViewFinder;
import unnamed.SystemUtils;
import unnamed.ScanRefreshEvent;
import unnamed.BrowserHistoryScanResult;
import unnamed.ClipboardScanResult;
import unnamed.SearchHistoryScanResult;
import unnamed.AppPrefs;

public class ScanResultActivity extends BaseActivity {

    /**
     * Result codes handed back to the caller through setResult. finishWithResult picks one from
     * the resolved counts, and the rescan button uses RESULT_SCAN_VIRUS.
     */
    private static final int RESULT_SCAN_VIRUS = 10;
    private static final int RESULT_UNINSTALL_VIRUS = 11;
    private static final int RESULT_OPTIMIZE = 12;
    private static final int RESULT_CLEAR_PRIVACY = 13;

    /**
     * Request codes for PrivacyHistoryActivity. They share numbers with the result codes above,
     * but onActivityResult compares request codes and result codes separately, so the overlap has
     * no effect.
     */
    private static final int REQUEST_BROWSER_HISTORY = 10;
    private static final int REQUEST_SEARCH_HISTORY = 11;

    /**
     * Extra keys. EXTRA_NO_VIRUS goes to AdNewActivity; the others are carried on the result
     * Intent that is set before finishing.
     */
    private static final String EXTRA_SCAN_VIRUS = "scan-virus";
    private static final String EXTRA_NO_VIRUS = "no-virus";
    private static final String EXTRA_RESOLVED_VIRUS = "resolved-virus";
    private static final String EXTRA_RESOLVED_PRIVACY = "resolved-privacy";

    /**
     * Minimum gap between two showings of the app lock card: 24 * 3600 * 1000 = 86,400,000 ms, one
     * day. The product fits in an int before it is widened to long.
     */
    private static final long CARD_SHOW_INTERVAL = 24 * 3600 * 1000;

    /**
     * Shared scan results. Every card builder reads its data from here, looked up by result type.
     */
    private ScanMaster resultStore;
    /**
     * Number of issue cards currently on screen. Each builder that shows an issue card increments
     * it, and onCardRemoved decrements it after any card animates out. When it reaches zero,
     * showResultIfEmpty can finish the activity. The no-virus and privacy-track cards are not
     * counted.
     */
    private int issueCount;
    /**
     * True until the first showResultIfEmpty call. This lets finishWithResult tell a result that
     * was empty from the start apart from one that became empty after the user resolved cards.
     */
    private boolean firstShow = true;
    private TextView issuesCountText;
    private ClickGuard clickGuard;

    private ViewGroup cardContainer;

    /**
     * Malware cards keyed by VirusBean, kept in insertion order, which is the order
     * resolveNextCard follows. The map stays null unless loadVirusCards found malware, so the uses
     * here either check for null or are reached only from a malware card.
     */
    private LinkedHashMap cardViews;
    /**
     * Set when the resolve-all button is pressed and never cleared. From then on onResume stops
     * calling showResultIfEmpty and continues the resolve chain instead, and the clipboard and
     * junk resolvers chain into resolveNextCard.
     */
    private boolean resolveAllClicked;
    /**
     * Malware whose uninstall screen is open. When the user returns, onResume checks whether the
     * package is gone.
     */
    private VirusBean pendingVirus;
    /**
     * Counters read by finishWithResult: uninstalled malware, cleaned search history entries, and
     * a 0/1 flag for the junk card.
     */
    private int resolvedVirusCount;
    private int resolvedPrivacyCount;
    private int junkResolved;
    /**
     * Cleared when the user closes the junk dialog with nothing selected. onPause stores it as the
     * junk card state.
     */
    private boolean junkEnabled = true;
    /**
     * Card view for each issue type, or null when that card was never shown or has been resolved.
     * resolveNextCard and onPause test these fields for null to know what is still pending.
     */
    private View cloudscanFailedCard;
    private View appLockCard;
    private View rtpCard;
    private View privacyHistoryCard;
    private View browserHistoryCard;
    private View junkCard;
    private View privacyTrackCard;
    private View noVirusCard;
    private View clipboardCard;
    /**
     * Created lazily by ensureTaskThread and stopped in onDestroy.
     */
    private ScanResultActivity.TaskQueueThread taskThread;
    /**
     * Scan results captured when their card is shown, paired with the matching resolved totals.
     * Each pending value is nulled after its count is added, so cleaning the same card twice does
     * not count it twice.
     */
    private SearchHistoryScanResult pendingHistory;
    private int resolvedBrowserCount;
    private BrowserHistoryScanResult pendingBrowser;
    private int resolvedClipboardCount;
    private ClipboardScanResult pendingClipboard;

    /**
     * Builds one card for a malware app unless its package is on the white list, stores it in
     * cardViews and counts it as an issue. The card offers uninstall, handled by uninstallVirus,
     * and an ignore menu that white-lists the app and slides the card out to the left.
     */
    private void addMalwareCard(final VirusBean virus) {
        if (!WhiteListStore.isInWhiteList(this, virus.packageName)) {
            final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_malware, this.cardContainer, false);
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageBitmap(SystemUtils.getPackageIconBitmap(this, virus.packageName));
            TextView appNameText = (TextView) ViewFinder.find(card, R.id.tv_app_name);
            // Falls back to the package name when the scan found no app label.
            if (TextUtils.isEmpty(virus.appName)) {
                appNameText.setText(virus.packageName);
            } else {
                appNameText.setText(virus.appName);
            }

            ViewGroup summaryGroup = (ViewGroup) ViewFinder.find(card, R.id.ll_summary);
            // Each summary line becomes its own red row with a dash in front; for example, a
            // summary "abc" is shown as "-abc".
            if (virus.summary != null && virus.summary.length > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                String[] summaries = virus.summary;
                int summaryCount = summaries.length;

                for (int index = 0; index < summaryCount; ++index) {
                    String summary = summaries[index];
                    TextView summaryText = (TextView) inflater.inflate(R.layout.scan_result_item_virus_summary, summaryGroup, false);
                    summaryText.setTextColor(getColorCompat(this, R.color.scan_result_red));
                    summaryText.setText(String.format("-%s", new Object[]{summary}));
                    summaryGroup.addView(summaryText);
                }
            } else {
                // With no summary, the list is hidden and an advice sentence is shown instead,
                // with the embedded uninstall word and everything after it coloured red.
                summaryGroup.setVisibility(View.GONE);
                TextView adviceText = (TextView) ViewFinder.find(card, R.id.tv_advice);
                String uninstallText = this.getString(R.string.scan_result_malware_uninstall);
                String advice = this.getString(R.string.scan_result_malware_advice, new Object[]{uninstallText});
                SpannableString spannableAdvice = new SpannableString(advice);
                int start = advice.indexOf(uninstallText);
                // indexOf returns -1 if the localised advice does not contain the uninstall text,
                // and the sentence then stays uncoloured. Flag 18 is
                // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                if (start >= 0) {
                    spannableAdvice.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_red)), start, advice.length(), 18);
                }

                adviceText.setText(spannableAdvice);
                adviceText.setVisibility(View.VISIBLE);
            }

            TextView containingVirusText = (TextView) ViewFinder.find(card, R.id.tv_containing_virus);
            // The containing-virus line is hidden when no virus name is known.
            if (!TextUtils.isEmpty(virus.virusName)) {
                containingVirusText.setText(this.getString(R.string.scan_result_containing_virus, new Object[]{virus.virusName}));
            } else {
                containingVirusText.setVisibility(View.GONE);
            }

            ((TextView) ViewFinder.find(card, R.id.tv_install_date)).setText(this.getString(R.string.scan_result_install_date, new Object[]{formatDate(virus.scanTime)}));
            // uninstallVirus returns false when the app is already gone and it has removed the
            // card itself, so only that case refreshes and reports here. When the uninstall screen
            // opens instead, onResume does this work after the user returns.
            Button uninstallButton = (Button) ViewFinder.find(card, R.id.btn_uninstall);
            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        if (!uninstallVirus(virus)) {
                            postRefreshEvent();
                            ScanEventReporter.reportCardClick(true);
                            ScanEventReporter.reportCardDeal(1, 2, 1);
                        }

                    }
                }
            });
            ImageView ignoreButton = (ImageView) ViewFinder.find(card, R.id.btn_ignore);
            // The overflow icon is tinted grey with a MULTIPLY filter, which scales each colour
            // channel of the bitmap by the grey colour.
            Bitmap moreBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_more);
            BitmapDrawable moreDrawable = new BitmapDrawable(this.getResources(), moreBitmap);
            int greyColor = getColorCompat(this, R.color.scan_result_grey);
            moreDrawable.setColorFilter(new PorterDuffColorFilter(greyColor, PorterDuff.Mode.MULTIPLY));
            ignoreButton.setImageDrawable(moreDrawable);
            ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        CardMenuPopup popup = new CardMenuPopup(ScanResultActivity.this, R.string.scan_result_ignore);
                        popup.setOnMenuClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View menuItem) {
                                // Removing the entry first keeps hasUnresolvedCards and
                                // resolve-all from reaching a card that is already on its way out.
                                cardViews.remove(virus);
                                WhiteListStore.addToWhiteList(ScanResultActivity.this, virus);
                                hideCard(card);
                                postRefreshEvent();
                                ScanEventReporter.reportCardDeal(1, 2, 2);
                            }
                        });
                        popup.show(view);
                    }
                }
            });
            // Attached to the layout at once, so malware cards appear in the order loadVirusCards
            // walks the results.
            this.cardContainer.addView(card);
            this.cardViews.put(virus, card);
            ++this.issueCount;
            ScanEventReporter.reportCardShow(1);
        }
    }

    /**
     * Prepares the card shown for a clean virus scan but does not attach it. addSavedCards adds it
     * later so that it sits below the issue cards, and it is not counted in issueCount.
     */
    private void addNoVirusCard(int scannedCount) {
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, this.cardContainer, false);
        ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_virus);
        TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
        String title = this.getString(R.string.scan_result_no_virus);
        SpannableString spannableTitle = new SpannableString(title);
        // Colours the first '0' in the localised title blue. If the title has no '0', indexOf
        // gives -1 and nothing is coloured.
        int start = title.indexOf("0");
        if (start >= 0) {
            spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_blue)), start, start + 1, 18);
        }

        // After the title, the description picks a plural form by hand: a count of 0 or less uses
        // the zero string, exactly 1 uses the one string, and anything else, for example 37, uses
        // the other string.
        titleText.setText(spannableTitle);
        ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(scannedCount <= 0 ? this.getString(R.string.scan_result_app_scanned_zero, new Object[]{scannedCount}) : (scannedCount == 1 ? this.getString(R.string.scan_result_app_scanned_one, new Object[]{scannedCount}) : this.getString(R.string.scan_result_app_scanned_other, new Object[]{scannedCount})));
        this.noVirusCard = card;
    }

    /**
     * Wires the toolbar. Back delegates to onBackPressed, and the overflow button opens a one-item
     * menu that leads to the ignore list.
     */
    private void bindHeaderButtons() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ViewFinder.find(this, R.id.ib_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isQuickClick(view)) {
                }

                CardMenuPopup popup = new CardMenuPopup(ScanResultActivity.this, R.string.scan_result_ignore_list);
                popup.setOnMenuClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View menuItem) {
                        IgnoreListActivity.start(ScanResultActivity.this, 1);
                    }
                });
                popup.show(view);
            }
        });
    }

    /**
     * The resolve-all button starts the chained handling of every card.
     */
    private void bindResolveAllButton() {
        ViewFinder.find(this, R.id.btn_resolve_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickGuard.isQuickClick(view)) {
                    resolveAllClicked = true;
                    // Scrolling to the top lets resolveNextCard's per-card scroll offsets start
                    // from the first card.
                    ViewFinder.find(ScanResultActivity.this, R.id.scrollView).setScrollY(0);
                    if (cardViews != null && cardViews.entrySet() != null) {
                        // Clearing checked on every malware entry means apps the user earlier
                        // declined to uninstall are offered again in this pass.
                        Iterator iterator = cardViews.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            ((VirusBean) entry.getKey()).checked = false;
                        }
                    }

                    resolveNextCard();
                }
            }
        });
    }

    /**
     * Used when the user ignores or declines a card; slides it out to the left.
     */
    private void hideCard(View card) {
        animateCardOut(card, false);
    }

    /**
     * Used when an issue was actually dealt with; slides it out to the right. Both paths end in
     * RemoveOnAnimationEnd, which removes the view and decrements issueCount.
     */
    private void removeCard(View card) {
        animateCardOut(card, true);
    }

    /**
     * Queues the slide-out on the task thread rather than running it here, because animateView
     * blocks until the card is gone. Because tasks go through the one-at-a-time queue and each
     * ends with a 150 ms sleep, several removals play one after another instead of all at once. A
     * null card is ignored, so callers may pass a card field that is already null.
     */
    private void animateCardOut(final View card, final boolean slideRight) {
        if (card != null) {
            ensureTaskThread();
            this.taskThread.enqueueTask(new Callable() {
                public Void runSlide() throws InterruptedException {
                    if (slideRight) {
                        slideOutRight(card);
                    } else {
                        slideOutLeft(card);
                    }

                    // Pause between consecutive card removals. An interrupt from stopTaskThread
                    // ends it with InterruptedException.
                    Thread.sleep(150L);
                    return null;
                }

                @Override
                public Object call() throws InterruptedException {
                    return runSlide();
                }
            });
        }

    }

    private void slideOutRight(View card) {
        // Uses the platform's slide_out_right animation; the left-hand animation comes from the
        // app's own resources.
        this.animateView(card, android.R.anim.slide_out_right);
    }

    private void slideOutLeft(View card) {
        this.animateView(card, R.anim.slide_out_left);
    }

    /**
     * The animation start is posted to the UI thread and the caller then busy-waits on the
     * listener's volatile flag. The flag is set only after onAnimationEnd posts and runs, so if
     * loading the animation throws, the flag is never set and the calling thread spins until it
     * is interrupted.
     */
    private void animateView(final View card, final int animationId) {
        // A null card returns at once without waiting.
        if (card != null) {
            // The listener holds the finished flag that this thread waits on.
            final ScanResultActivity.RemoveOnAnimationEnd listener = new ScanResultActivity.RemoveOnAnimationEnd(this, card);
            // The animation has to start on the UI thread, while this method runs on the task
            // thread, so the start is posted.
            this.cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = null;

                    try {
                        animation = AnimationUtils.loadAnimation(ScanResultActivity.this.getApplicationContext(), animationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (animation != null) {
                        animation.setAnimationListener(listener);
                        card.startAnimation(animation);
                    }

                }
            });

            // Blocks the calling task thread until the card has been removed
            while (!listener.isFinished() && !Thread.currentThread().isInterrupted()) {
            }
        }

    }

    /**
     * Called on the UI thread by RemoveOnAnimationEnd after each card slides out, ignored and
     * declined cards included, so issueCount falls for every removal.
     */
    public void onCardRemoved() {
        --this.issueCount;
        this.updateIssueCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_scan_result);
        // When the activity is recreated from saved state, it sets RESULT_UNINSTALL_VIRUS and asks
        // to finish. finish() does not return early, so the setup below still runs.
        if (savedInstanceState != null) {
            this.setResult(RESULT_UNINSTALL_VIRUS);
            this.finish();
        }

        this.cardContainer = (ViewGroup) ViewFinder.find(this, R.id.ll_card_container);
        this.bindHeaderButtons();
        this.resultStore = ScanMaster.getInstance();
        this.updateStatusBackground();
        // The builders run in an order the code relies on. loadVirusCards comes first because
        // addAppLockCard and addPrivacyTrackCard only show a card when a no-virus card exists.
        // addPrivacyTrackCard needs the browser, search and clipboard cards already decided.
        // addSavedCards appends the two non-issue cards after all issue cards, and
        // updateIssueCount reads the final count.
        this.loadVirusCards();
        this.addAppLockCard();
        this.addRtpCard();
        this.addPrivacyHistoryCard();
        this.addBrowserHistoryCard();
        this.addClipboardCard();
        this.addJunkCard();
        this.addPrivacyTrackCard();
        this.addSavedCards();
        this.updateIssueCount();
        this.bindResolveAllButton();
        // Created last. The listeners only read it when clicked, which cannot happen before
        // onCreate returns.
        this.clickGuard = new ClickGuard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resolve-all is running, finishing is left to the removal listener. Otherwise the
        // first resume with no issues finishes at once with noVirus true, and later resumes finish
        // once every card is gone.
        if (!this.resolveAllClicked) {
            this.showResultIfEmpty();
        }

        // Returning from the system uninstall screen. If the user confirmed, the package is no
        // longer installed: the counter goes up, the card slides right and leaves cardViews. If
        // the user cancelled, the bean is marked checked, so resolveNextCard scrolls past it
        // instead of opening the uninstall screen again.
        if (this.pendingVirus != null) {
            View card = (View) this.cardViews.get(this.pendingVirus);
            if (!SystemUtils.isPackageInstalled(this, this.pendingVirus.packageName)) {
                ++this.resolvedVirusCount;
                this.removeCard(card);
                this.cardViews.remove(this.pendingVirus);
                this.postRefreshEvent();
                if (this.resolveAllClicked) {
                    // Report calls pass 1 as the second argument on the resolve-all path and 2 on
                    // the single-card path, matching the other reportCardDeal calls in this class.
                    ScanEventReporter.reportCardDeal(1, 1, 1);
                } else {
                    ScanEventReporter.reportCardClick(true);
                    ScanEventReporter.reportCardDeal(1, 2, 1);
                }
            } else {
                this.pendingVirus.checked = true;
                ScanEventReporter.reportCardClick(false);
                if (this.resolveAllClicked) {
                    ScanEventReporter.reportCardDeal(1, 1, 0);
                } else {
                    ScanEventReporter.reportCardDeal(1, 2, 0);
                }
            }

            // Cleared so that a later onResume does not check the same app again.
            this.pendingVirus = null;
        }

        if (this.resolveAllClicked) {
            // The next step is queued on the task thread behind any card removal just queued, so
            // it starts after that animation has finished.
            this.runOnTaskThread(new Runnable() {
                @Override
                public void run() {
                    resolveNextCard();
                }
            });
        }
    }

    /**
     * Finishes when no issue cards remain. The first call consumes firstShow, so only a call
     * during the first onResume can report noVirus as true.
     */
    private void showResultIfEmpty() {
        if (this.issueCount <= 0) {
            this.finishWithResult(this.firstShow);
        }

        if (this.firstShow) {
            this.firstShow = false;
        }

    }

    /**
     * Opens AdNewActivity unconditionally, passing whether the result was clean from the start,
     * then chooses the result. Precedence: a clean start gives RESULT_UNINSTALL_VIRUS; any
     * uninstalled malware gives RESULT_OPTIMIZE with the count; otherwise a resolve-all run gives
     * RESULT_CLEAR_PRIVACY when more than one privacy kind was cleaned.
     */
    private void finishWithResult(boolean noVirus) {
        Intent adIntent = new Intent(this, AdNewActivity.class);
        adIntent.putExtra(EXTRA_NO_VIRUS, noVirus);
        this.startActivity(adIntent);
        if (noVirus) {
            this.setResult(RESULT_UNINSTALL_VIRUS);
        } else if (this.resolvedVirusCount > 0) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESOLVED_VIRUS, this.resolvedVirusCount);
            this.setResult(RESULT_OPTIMIZE, data);
        } else if (this.resolveAllClicked) {
            // Counts kinds, not entries. Example: 5 search entries and 3 browser entries cleaned,
            // no clipboard, junk handled. resolvedKinds = 1 + 1 = 2, which is more than 1, so junk
            // adds one more and EXTRA_RESOLVED_PRIVACY is 3. With only search history cleaned,
            // resolvedKinds is 1, junk is not counted, and the result falls back to
            // RESULT_UNINSTALL_VIRUS.
            int resolvedKinds = this.resolvedPrivacyCount >= 1 ? 1 : 0;
            if (this.resolvedBrowserCount >= 1) {
                ++resolvedKinds;
            }

            if (this.resolvedClipboardCount >= 1) {
                ++resolvedKinds;
            }

            if (resolvedKinds > 1) {
                if (this.junkResolved >= 1) {
                    ++resolvedKinds;
                }

                Intent data = new Intent();
                data.putExtra(EXTRA_RESOLVED_PRIVACY, resolvedKinds);
                this.setResult(RESULT_CLEAR_PRIVACY, data);
            } else {
                this.setResult(RESULT_UNINSTALL_VIRUS);
            }
        } else {
            this.setResult(RESULT_UNINSTALL_VIRUS);
        }

        this.finish();
    }

    /**
     * Broadcasts a ScanRefreshEvent on the application event bus only when there are no malware
     * cards or every remaining one is checked; while some malware is still unhandled, nothing is
     * posted. The null check has to stay first because hasUnresolvedCards dereferences cardViews.
     */
    private void postRefreshEvent() {
        if (this.cardViews == null || !this.hasUnresolvedCards()) {
            ScanRefreshEvent event = new ScanRefreshEvent();
            SecurityApplication.getEventBus().post(event);
        }

    }

    /**
     * Returns true at the first malware entry whose checked flag is false. It returns false for an
     * empty map or one where every entry is checked. Here checked marks apps the user declined to
     * uninstall, so they do not count as unresolved.
     */
    private boolean hasUnresolvedCards() {
        Iterator iterator = this.cardViews.entrySet().iterator();

        Map.Entry entry;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            entry = (Map.Entry) iterator.next();
        } while (((VirusBean) entry.getKey()).checked);

        return true;
    }

    /**
     * One step of resolve-all. Each step ends by arranging the next one, either directly, through
     * a cleaner callback, or through onResume after the uninstall screen closes. Malware is
     * handled first, in cardViews order, and the other cards follow.
     */
    private void resolveNextCard() {
        if (this.cardViews != null && this.hasUnresolvedCards()) {
            for (Iterator iterator = this.cardViews.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                VirusBean virus = (VirusBean) entry.getKey();
                final View card = (View) entry.getValue();
                // Declined apps are skipped, and the scroll view moves down by that card's height
                // to bring the next card into view. The scroll is posted to the UI thread because
                // this method can run on the task thread.
                if (virus.checked) {
                    this.cardContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollView scrollView = (ScrollView) ViewFinder.find(ScanResultActivity.this, R.id.scrollView);
                            if (scrollView != null && card != null) {
                                scrollView.setScrollY(scrollView.getScrollY() + card.getHeight());
                                scrollView.invalidate();
                            }

                        }
                    });
                    continue;
                }

                // Each step handles only the first unchecked app. If its uninstall screen opened,
                // the step ends and onResume continues the chain; if the app was already gone, the
                // next step is queued at once.
                if (!this.uninstallVirus(virus)) {
                    this.postRefreshEvent();
                    ScanEventReporter.reportCardDeal(1, 1, 1);
                    this.runOnTaskThread(new Runnable() {
                        @Override
                        public void run() {
                            resolveNextCard();
                        }
                    });
                }

                return;
            }
            return;
        }

        // No unhandled malware is left. The cloud-scan-failed, app lock and real-time protection
        // cards are all resolved in this one step, and each field is nulled so that a later step
        // does not redo them.
        if (this.cloudscanFailedCard != null) {
            this.removeCard(this.cloudscanFailedCard);
            this.cloudscanFailedCard = null;
            ScanEventReporter.reportCardDeal(11, 1, 1);
        }

        if (this.appLockCard != null) {
            this.removeCard(this.appLockCard);
            this.appLockCard = null;
            ScanEventReporter.reportCardDeal(2, 1, 1);
        }

        if (this.rtpCard != null) {
            this.enableRtp();
            ScanEventReporter.reportCardDeal(3, 1, 1);
        }

        // Only one of the slower cards is handled per step, in this priority. Each resolver nulls
        // its field and calls resolveNextCard again when done. For example, with search history
        // and junk present, step one cleans the history, step two cleans the junk, and step three
        // finds nothing and stops.
        if (this.privacyHistoryCard != null) {
            this.resolvePrivacyHistory(true);
            ScanEventReporter.reportCardDeal(6, 1, 1);
        } else if (this.browserHistoryCard != null) {
            this.resolveBrowserHistory(true);
            ScanEventReporter.reportCardDeal(7, 1, 1);
        } else if (this.clipboardCard != null) {
            this.resolveClipboard();
            ScanEventReporter.reportCardDeal(12, 1, 1);
        } else if (this.junkCard != null) {
            this.resolveCard(true, true);
            ScanEventReporter.reportCardDeal(8, 1, 1);
        }

    }

    /**
     * Returns true when the package is still installed: the bean is remembered in pendingVirus and
     * the system uninstall screen opens. Returns false when the package is already gone; in that
     * case the card is taken out of cardViews and slid out to the right here.
     */
    private boolean uninstallVirus(VirusBean virus) {
        boolean installed;
        boolean uninstallStarted;
        installed = SystemUtils.isPackageInstalled(this, virus.packageName);
        if (installed) {
            this.pendingVirus = virus;
            openUninstallPage(this, virus.packageName);
            uninstallStarted = true;
        } else {
            View card = (View) this.cardViews.remove(virus);
            this.removeCard(card);
            uninstallStarted = false;
        }

        return uninstallStarted;
    }

    /**
     * Adds the pending search count to resolvedPrivacyCount once, then runs SearchCleaner on a new
     * thread. When the cleaner reports a count, the card is removed, and if continueResolving was
     * set by resolve-all, the next step is posted to the UI thread. The card's clean button passes
     * false, so a single clean does not start a chain.
     */
    private void resolvePrivacyHistory(final boolean continueResolving) {
        if (this.pendingHistory != null && this.pendingHistory.count > 0) {
            this.resolvedPrivacyCount += this.pendingHistory.count;
            this.pendingHistory = null;
        }

        SearchCleaner cleaner = new SearchCleaner(this);
        cleaner.setListener(new ScanCallbacks.ScanCallback() {
            @Override
            public void onCountChanged(int current, int total) {
                ScanResultActivity.this.removeCard(ScanResultActivity.this.privacyHistoryCard);
                ScanResultActivity.this.privacyHistoryCard = null;
                ScanResultActivity.this.cardContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (continueResolving) {
                            ScanResultActivity.this.resolveNextCard();
                        }

                    }
                });
            }
        });
        (new Thread(cleaner)).start();
    }

    /**
     * Same pattern as resolvePrivacyHistory, using HistoryCleaner, resolvedBrowserCount and the
     * browser card.
     */
    private void resolveBrowserHistory(final boolean continueResolving) {
        if (this.pendingBrowser != null && this.pendingBrowser.count > 0) {
            this.resolvedBrowserCount += this.pendingBrowser.count;
            this.pendingBrowser = null;
        }

        HistoryCleaner cleaner = new HistoryCleaner(this);
        cleaner.setListener(new ScanCallbacks.ScanCallback() {
            @Override
            public void onCountChanged(int current, int total) {
                ScanResultActivity.this.removeCard(ScanResultActivity.this.browserHistoryCard);
                ScanResultActivity.this.browserHistoryCard = null;
                ScanResultActivity.this.cardContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (continueResolving) {
                            ScanResultActivity.this.resolveNextCard();
                        }

                    }
                });
            }
        });
        (new Thread(cleaner)).start();
    }

    /**
     * Cleans junk as a chain of tasks, each calling this method again with one flag cleared.
     * Example for (true, true): deleteJunk runs on the task thread, then (false, true) runs
     * cleanMemory there, then (false, false) removes the junk card and, under resolve-all, moves
     * on. The JunkScanManager instance is fetched on the UI thread before the delete is queued.
     * junkResolved becomes 1 as soon as any path starts.
     */
    private void resolveCard(final boolean cleanJunk, final boolean cleanMemory) {
        this.junkResolved = 1;
        if (cleanJunk) {
            this.cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    final JunkScanManager junkManager = JunkScanManager.getInstance();
                    runOnTaskThread(new Runnable() {
                        @Override
                        public void run() {
                            junkManager.deleteJunk();
                            resolveCard(false, cleanMemory);
                        }
                    });
                }
            });
        } else if (cleanMemory) {
            this.runOnTaskThread(new Runnable() {
                @Override
                public void run() {
                    MemoryScanner.getInstance().cleanMemory();
                    resolveCard(false, false);
                }
            });
        } else {
            // Final step. The removal is queued behind the current task, so it runs after
            // deleteJunk and cleanMemory have returned.
            this.removeCard(this.junkCard);
            this.junkCard = null;
            if (this.resolveAllClicked) {
                this.resolveNextCard();
            }
        }

    }

    /**
     * Turns on real-time protection in the settings and removes its card. Used both by the card's
     * button and by resolve-all.
     */
    private void enableRtp() {
        AppComponents.getInstance().getSettings().setRealTimeProtectionEnabled(true);
        this.removeCard(this.rtpCard);
        this.rtpCard = null;
    }

    /**
     * Splits the stored results: entries of type 0 are VirusBeans. None at all gives the
     * cloud-scan-failed card. Exactly one bean with scanMode 0 gives the no-virus card, with that
     * bean's threatLevel passed in as the displayed count. Anything else creates cardViews and
     * adds one malware card per bean. A null results list adds no virus-related card.
     */
    private void loadVirusCards() {
        CopyOnWriteArrayList results = this.resultStore.getResults();
        if (results != null) {
            ArrayList viruses = new ArrayList();
            Iterator iterator = results.iterator();

            while (iterator.hasNext()) {
                ScanResult result = (ScanResult) iterator.next();
                if (result.type == 0) {
                    viruses.add((VirusBean) result);
                }
            }

            if (viruses.isEmpty()) {
                this.addCloudscanFailedCard();
            } else if (viruses.size() != 1 || ((VirusBean) viruses.get(0)).scanMode != 0) {
                this.cardViews = new LinkedHashMap();
                iterator = viruses.iterator();

                while (iterator.hasNext()) {
                    VirusBean virus = (VirusBean) iterator.next();
                    this.addMalwareCard(virus);
                }
            } else {
                this.addNoVirusCard(((VirusBean) viruses.get(0)).threatLevel);
            }
        }

    }

    /**
     * Issue card for when no virus result came back. Its rescan button finishes with
     * RESULT_SCAN_VIRUS and the scan-virus extra set to true, without going through
     * finishWithResult or AdNewActivity.
     */
    private void addCloudscanFailedCard() {
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_cloudscan_failed, this.cardContainer, false);
        Button rescanButton = (Button) ViewFinder.find(card, R.id.btn_rescan);
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!clickGuard.isQuickClick(view)) {
                    ScanEventReporter.reportCardDeal(11, 2, 1);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_SCAN_VIRUS, true);
                    ScanResultActivity.this.setResult(RESULT_SCAN_VIRUS, data);
                    ScanResultActivity.this.finish();
                }

            }
        });
        this.cardContainer.addView(card);
        this.cloudscanFailedCard = card;
        ++this.issueCount;
        ScanEventReporter.reportCardShow(11);
    }

    /**
     * Offers app lock only after a clean virus result, and only when app lock is not configured,
     * at least a day has passed since the card was last shown, and the type 5 result counts more
     * than zero apps. Example: shown at time T and opened again at T plus 23 hours, the difference
     * is under 86,400,000 ms, so the card is skipped. Showing the card records the current time.
     */
    private void addAppLockCard() {
        // A missing preference reads as 0, so on the first check the elapsed time is the whole
        // current epoch time and passes the interval test.
        long lastShown = (Long) AppPrefs.get(this, AppPrefs.KEY_APPLOCK_CARD, (long) 0);
        boolean intervalPassed = System.currentTimeMillis() - lastShown > CARD_SHOW_INTERVAL;
        boolean appLockConfigured = AppLockManager.getInstance().isConfigured();
        if (this.noVirusCard != null && intervalPassed && !appLockConfigured) {
            ScanResult result = this.resultStore.getResult(5);
            if (result != null) {
                final int appCount = ((LockerScanResult) result).count;
                if (appCount > 0) {
                    final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_applock, this.cardContainer, false);
                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!clickGuard.isQuickClick(view)) {
                                AppConfig.getInstance().markAppLockVisited();
                                removeCard(card);
                                appLockCard = null;
                                // Enabling app lock and checking for a password run on the task
                                // thread, and any exception there is printed and swallowed. If a
                                // password is set, the lock screen is launched for this app's own
                                // package; if not, the setup screen opens.
                                runOnTaskThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!AppLockManager.getInstance().isEnabled()) {
                                                AppLockManager.getInstance().setEnabled(true);
                                            }

                                            AppLockManager.getInstance().checkPasswordExists(new AppLockCallback() {
                                                @Override
                                                public void onResult(boolean hasPassword) {
                                                    AppLockActivity.showIntruderOnCreate = false;
                                                    if (hasPassword) {
                                                        AppLockCache.getInstance().launchLock(ScanResultActivity.this.getPackageName());
                                                    } else {
                                                        Intent setupIntent = AppLockPreActivity.createIntent(ScanResultActivity.this);
                                                        startActivity(setupIntent);
                                                    }

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                ScanEventReporter.reportCardDeal(2, 2, 1);
                            }

                        }
                    });
                    ((TextView) ViewFinder.find(card, R.id.tv_title)).setText(appCount <= 0 ? this.getString(R.string.scan_result_card_applock_zero) : (appCount == 1 ? this.getString(R.string.scan_result_card_applock_one, new Object[]{appCount}) : this.getString(R.string.scan_result_card_applock_other, new Object[]{appCount})));
                    this.cardContainer.addView(card);
                    AppPrefs.put(this, AppPrefs.KEY_APPLOCK_CARD, System.currentTimeMillis());
                    this.appLockCard = card;
                    ++this.issueCount;
                    ScanEventReporter.reportCardShow(2);
                }
            }
        }

    }

    /**
     * Issue card shown whenever real-time protection is off. Its button turns protection on
     * through enableRtp.
     */
    private void addRtpCard() {
        boolean rtpEnabled = AppComponents.getInstance().getSettings().isRealTimeProtectionEnabled();
        if (!rtpEnabled) {
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_rtp, this.cardContainer, false);
            Button enableButton = (Button) ViewFinder.find(card, R.id.btn_enable);
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        enableRtp();
                        ScanEventReporter.reportCardDeal(3, 2, 1);
                    }

                }
            });
            this.cardContainer.addView(card);
            this.rtpCard = card;
            ++this.issueCount;
            ScanEventReporter.reportCardShow(3);
        }

    }

    /**
     * Issue card for the type 2 search history result when its count is positive. It reuses the
     * real-time protection layout, hides the extra content rows and the warning, and relabels the
     * button as clean. Tapping the card opens PrivacyHistoryActivity, and onActivityResult removes
     * the card on RESULT_OK; the clean button cleans in place without starting a chain.
     */
    private void addPrivacyHistoryCard() {
        final SearchHistoryScanResult searchResult = (SearchHistoryScanResult) this.resultStore.getResult(2);
        if (searchResult != null && searchResult.count > 0) {
            this.pendingHistory = searchResult;
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_rtp, this.cardContainer, false);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        PrivacyHistoryActivity.start2(ScanResultActivity.this, REQUEST_SEARCH_HISTORY, false);
                    }

                }
            });
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_scan_result_search_history);
            TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
            String title = this.getString(R.string.scan_result_search_history, new Object[]{searchResult.count});
            SpannableString spannableTitle = new SpannableString(title);
            String countText = String.valueOf(searchResult.count);
            // Colours the first occurrence of the count's digits. For count 12, the first "12" in
            // the title is coloured, so if those digits appear earlier in the text, that earlier
            // spot is the one coloured.
            int start = title.indexOf(countText);
            if (start >= 0) {
                spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_orange)), start, start + countText.length(), 18);
            }

            titleText.setText(spannableTitle);
            ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(R.string.scan_result_search_history_desc);
            ((TextView) ViewFinder.find(card, R.id.tv_content1)).setText(searchResult.content);
            ViewFinder.find(card, R.id.tv_content2).setVisibility(View.GONE);
            ViewFinder.find(card, R.id.tv_content3).setVisibility(View.GONE);
            ViewFinder.find(card, R.id.tv_warning).setVisibility(View.GONE);
            Button cleanButton = (Button) ViewFinder.find(card, R.id.btn_enable);
            cleanButton.setText(R.string.scan_result_clean);
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        resolvePrivacyHistory(false);
                        ScanEventReporter.reportCardDeal(6, 2, 1);
                        ScanEventReporter.reportSearchShow(true);
                    }

                }
            });
            this.cardContainer.addView(card);
            this.privacyHistoryCard = card;
            ++this.issueCount;
            ScanEventReporter.reportCardShow(6);
        }

    }

    /**
     * Issue card for the type 1 browser history result. It has no clean button: it leaves the list
     * only when PrivacyHistoryActivity returns RESULT_OK or when resolve-all cleans it.
     */
    private void addBrowserHistoryCard() {
        final BrowserHistoryScanResult browserResult = (BrowserHistoryScanResult) this.resultStore.getResult(1);
        if (browserResult != null && browserResult.count > 0) {
            this.pendingBrowser = browserResult;
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, this.cardContainer, false);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        PrivacyHistoryActivity.start2(ScanResultActivity.this, REQUEST_BROWSER_HISTORY, true);
                    }

                }
            });
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_scan_result_browser);
            TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
            String title = this.getString(R.string.scan_result_browser, new Object[]{browserResult.count});
            SpannableString spannableTitle = new SpannableString(title);
            String countText = String.valueOf(browserResult.count);
            int start = title.indexOf(countText);
            if (start >= 0) {
                spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_orange)), start, start + countText.length(), 18);
            }

            titleText.setText(spannableTitle);
            ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(R.string.scan_result_browser_desc);
            this.cardContainer.addView(card);
            this.browserHistoryCard = card;
            ++this.issueCount;
            ScanEventReporter.reportCardShow(7);
        }

    }

    /**
     * Issue card for the type 4 result, shown when memory junk and ad junk together exceed zero
     * bytes; the title shows the formatted sum. The dialog decides the outcome. With any
     * selection, resolveCard cleans ad junk, memory, or both, as ticked. With none, the card is
     * hidden, reported as dismissed, and junkEnabled is cleared for onPause.
     */
    private void addJunkCard() {
        final ProcessScanResult junkResult = (ProcessScanResult) this.resultStore.getResult(4);
        if (junkResult != null && junkResult.memoryJunkSize + junkResult.adJunkSize > 0L) {
            final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, this.cardContainer, false);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        JunkDialog dialog = JunkDialog.newInstance(junkResult);
                        dialog.setResultListener(new CardDialog.ResultListener() {
                            @Override
                            public void onResult(CardDialog resultDialog, int resultCode, String message) {
                                JunkDialog junkDialog = (JunkDialog) resultDialog;
                                if (junkDialog.hasSelection()) {
                                    resolveCard(junkDialog.isAdJunkChecked(), junkDialog.isMemoryJunkChecked());
                                    ScanEventReporter.reportCardDeal(8, 2, 1);
                                } else {
                                    junkEnabled = false;
                                    hideCard(card);
                                    junkCard = null;
                                    ScanEventReporter.reportCardDeal(8, 2, 2);
                                }

                            }
                        });
                        dialog.show(ScanResultActivity.this);
                    }

                }
            });
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_scan_result_junk);
            TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
            String sizeText = SystemUtils.formatFileSize(junkResult.memoryJunkSize + junkResult.adJunkSize);
            String title = this.getString(R.string.scan_result_junk, new Object[]{sizeText});
            SpannableString spannableTitle = new SpannableString(title);
            int start = title.indexOf(sizeText);
            if (start >= 0) {
                spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_orange)), start, start + sizeText.length(), 18);
            }

            titleText.setText(spannableTitle);
            ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(junkResult.count <= 0 ? this.getString(R.string.scan_result_app_scanned_zero, new Object[]{junkResult.count}) : (junkResult.count == 1 ? this.getString(R.string.scan_result_app_scanned_one, new Object[]{junkResult.count}) : this.getString(R.string.scan_result_app_scanned_other, new Object[]{junkResult.count})));
            this.cardContainer.addView(card);
            this.junkCard = card;
            ++this.issueCount;
            ScanEventReporter.reportCardShow(8);
        }

    }

    /**
     * Non-issue card stating that no privacy traces were found. It is prepared only after a clean
     * virus result and only when none of the browser, search or clipboard cards was shown, so it
     * must run after those builders. addSavedCards attaches it later.
     */
    private void addPrivacyTrackCard() {
        if (this.noVirusCard != null && this.browserHistoryCard == null && this.privacyHistoryCard == null && this.clipboardCard == null) {
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, this.cardContainer, false);
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_scan_result_no_privacy);
            TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
            String title = this.getString(R.string.scan_result_privacy_track);
            SpannableString spannableTitle = new SpannableString(title);
            int start = title.indexOf("0");
            if (start >= 0) {
                spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_blue)), start, start + 1, 18);
            }

            titleText.setText(spannableTitle);
            ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(R.string.scan_result_privacy_track_desc);
            this.privacyTrackCard = card;
        }

    }

    /**
     * Issue card for the type 3 clipboard result, shown only when clipboard checking is enabled in
     * settings and the result holds at least one item.
     */
    private void addClipboardCard() {
        final ClipboardScanResult clipboardResult = (ClipboardScanResult) this.resultStore.getResult(3);
        if (AppComponents.getInstance().getSettings().isClipboardContentEnabled() && clipboardResult != null && clipboardResult.items != null && !clipboardResult.items.isEmpty()) {
            this.pendingClipboard = clipboardResult;
            final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, this.cardContainer, false);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!clickGuard.isQuickClick(view)) {
                        ClipboardDialog dialog = ClipboardDialog.newInstance(clipboardResult);
                        dialog.setResultListener(new CardDialog.ResultListener() {
                            @Override
                            public void onResult(CardDialog resultDialog, int resultCode, String message) {
                                // -1 is Activity.RESULT_OK and leads to clearing the clipboard.
                                // Any other code turns the setting off, so the next run of this
                                // builder will not show the card, and hides it.
                                if (resultCode == -1) {
                                    resolveClipboard();
                                    ScanEventReporter.reportCardDeal(12, 2, 1);
                                } else {
                                    AppComponents.getInstance().getSettings().setClipboardContentEnabled(false);
                                    hideCard(card);
                                    clipboardCard = null;
                                    ScanEventReporter.reportCardDeal(12, 2, 2);
                                }

                            }
                        });
                        dialog.show(ScanResultActivity.this);
                    }

                }
            });
            ((ImageView) ViewFinder.find(card, R.id.iv_icon)).setImageResource(R.drawable.ic_clipboard);
            TextView titleText = (TextView) ViewFinder.find(card, R.id.tv_title);
            String title = this.getString(R.string.scan_result_clipboard, new Object[]{clipboardResult.items.size()});
            SpannableString spannableTitle = new SpannableString(title);
            String countText = String.valueOf(clipboardResult.items.size());
            int start = title.indexOf(countText);
            if (start >= 0) {
                spannableTitle.setSpan(new ForegroundColorSpan(getColorCompat(this, R.color.scan_result_blue)), start, start + countText.length(), 18);
            }

            titleText.setText(spannableTitle);
            ((TextView) ViewFinder.find(card, R.id.tv_desc)).setText(R.string.scan_result_clipboard_desc);
            this.cardContainer.addView(card);
            this.clipboardCard = card;
            ++this.issueCount;
            ScanEventReporter.reportCardShow(12);
        }

    }

    /**
     * Counts the pending items once, then on the UI thread clears the clipboard, removes the card
     * and continues resolve-all if it is active. Unlike the history cleaners, this work runs
     * without a separate thread.
     */
    private void resolveClipboard() {
        if (this.pendingClipboard != null) {
            this.resolvedClipboardCount += this.pendingClipboard.items.size();
            this.pendingClipboard = null;
        }

        this.cardContainer.post(new Runnable() {
            @Override
            public void run() {
                ClipboardScanner.getInstance().clearClipboard(ScanResultActivity.this);
                ScanResultActivity.this.removeCard(ScanResultActivity.this.clipboardCard);
                ScanResultActivity.this.clipboardCard = null;
                if (ScanResultActivity.this.resolveAllClicked) {
                    ScanResultActivity.this.resolveNextCard();
                }

            }
        });
    }

    /**
     * Appends the prepared non-issue cards after every issue card. They report their own show
     * events but do not change issueCount.
     */
    private void addSavedCards() {
        if (this.noVirusCard != null) {
            this.cardContainer.addView(this.noVirusCard);
            ScanEventReporter.reportCardShow(9);
        }

        if (this.privacyTrackCard != null) {
            this.cardContainer.addView(this.privacyTrackCard);
            ScanEventReporter.reportCardShow(10);
        }

    }

    /**
     * Looks up the header text once and reuses it. The plural is chosen by hand: 0 or less uses
     * the zero string, 1 uses the one string, and for example 3 uses the other string.
     */
    private void updateIssueCount() {
        if (this.issuesCountText == null) {
            this.issuesCountText = (TextView) ViewFinder.find(this, R.id.tv_issues_found);
        }

        String issuesText = this.issueCount <= 0 ? this.getString(R.string.scan_result_issues_found_zero, new Object[]{this.issueCount}) : (this.issueCount == 1 ? this.getString(R.string.scan_result_issues_found_one, new Object[]{this.issueCount}) : this.getString(R.string.scan_result_issues_found_other, new Object[]{this.issueCount}));
        this.issuesCountText.setText(issuesText);
    }

    /**
     * Styles the header by the stored security level: 1 is suspicious, 2 is danger, and any other
     * value gets the safe background with the optimizable title.
     */
    private void updateStatusBackground() {
        ViewGroup content = (ViewGroup) ViewFinder.find(this, R.id.ll_content);
        TextView issuesTitle = (TextView) ViewFinder.find(this, R.id.tv_issues_title);
        switch (AppConfig.getInstance().getSecurityLevel()) {
            case 1:
                content.setBackgroundResource(R.drawable.bg_suspicious);
                issuesTitle.setText(this.getString(R.string.main_status_suspicious));
                break;
            case 2:
                content.setBackgroundResource(R.drawable.bg_danger);
                issuesTitle.setText(this.getString(R.string.main_status_danger));
                break;
            default:
                content.setBackgroundResource(R.drawable.bg_safe);
                issuesTitle.setText(this.getString(R.string.scan_result_optimizable));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppConfig config = AppConfig.getInstance();
        // Stored as 0 while the junk card is allowed and 1 after the user dismissed it.
        config.setJunkCardState(this.junkEnabled ? 0 : 1);
        if (this.browserHistoryCard == null && this.privacyHistoryCard == null && this.clipboardCard == null) {
        }
        boolean hasBrowserCard = this.browserHistoryCard != null;
        boolean hasSearchCard = this.privacyHistoryCard != null;
        boolean hasClipboardCard = this.clipboardCard != null;
        // Saves what is still unresolved when the screen pauses. Example: the browser card with
        // count 4 and the clipboard card with 2 items are still shown, and the search card is
        // gone, giving privacyCount = 6 and privacyCardCount = 1.
        int privacyCount = 0;
        // Only the browser and search history cards are counted here
        int privacyCardCount = 0;
        if (hasBrowserCard) {
            BrowserHistoryScanResult browserResult = (BrowserHistoryScanResult) this.resultStore.getResult(1);
            if (browserResult != null) {
                privacyCount = privacyCount + browserResult.count;
            }

            ++privacyCardCount;
        }

        if (hasSearchCard) {
            SearchHistoryScanResult searchResult = (SearchHistoryScanResult) this.resultStore.getResult(2);
            if (searchResult != null) {
                privacyCount += searchResult.count;
            }

            ++privacyCardCount;
        }

        if (hasClipboardCard) {
            ClipboardScanResult clipboardResult = (ClipboardScanResult) this.resultStore.getResult(3);
            if (clipboardResult != null && clipboardResult.items != null) {
                privacyCount += clipboardResult.items.size();
            }
        }

        config.setPrivacyCount(privacyCount);
        // virusCount counts every malware entry still in the map, including those marked checked.
        config.setVirusCount(this.cardViews != null ? this.cardViews.size() : 0);
        config.setPrivacyLevel(privacyCardCount);
    }

    /**
     * Synchronized on the activity because both the UI thread and the task thread can queue work,
     * and only one task thread may be created.
     */
    private void ensureTaskThread() {
        synchronized (this) {
            if (this.taskThread == null) {
                this.taskThread = new ScanResultActivity.TaskQueueThread();
                this.taskThread.start();
            }

        }
    }

    /**
     * Wraps a Runnable in a Callable that returns null and queues it; a null task is ignored. The
     * work runs in queue order, after any card animations already waiting.
     */
    private void runOnTaskThread(final Runnable task) {
        if (task != null) {
            this.ensureTaskThread();
            this.taskThread.enqueueTask(new Callable() {
                public Void runTask() {
                    task.run();
                    return null;
                }

                @Override
                public Object call() {
                    return runTask();
                }
            });
        }

    }

    /**
     * Stopping the task thread interrupts a running task, which ends animateView's wait loop or
     * the 150 ms sleep, and it makes the queue loop exit.
     */
    @Override
    public void onDestroy() {
        if (this.taskThread != null) {
            this.taskThread.stopTaskThread();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result leaves the card in place, and these removals
        // do not continue resolve-all.
        if (requestCode == REQUEST_BROWSER_HISTORY && resultCode == -1) {
            this.removeCard(this.browserHistoryCard);
            this.browserHistoryCard = null;
        } else if (requestCode == REQUEST_SEARCH_HISTORY && resultCode == -1) {
            this.removeCard(this.privacyHistoryCard);
            this.privacyHistoryCard = null;
        }

    }

    /**
     * Context.getColor exists from API 23 on; older releases use the Resources method, which takes
     * no theme.
     */
    public static int getColorCompat(Context context, int colorId) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(colorId) : context.getResources().getColor(colorId);
    }

    /**
     * Formats an epoch-millisecond time as yyyy-MM-dd in the default time zone, with the English
     * locale fixing the digit style. A fresh formatter is made on each call, so no
     * SimpleDateFormat instance is shared between calls.
     */
    private static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * Opens the system uninstall prompt for a package through ACTION_DELETE with a package: URI,
     * and does nothing for a null context or an empty name. The call returns at once; whether the
     * app was removed is only learned later in onResume.
     */
    private static void openUninstallPage(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent("android.intent.action.DELETE", uri);
            if (!(context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }

    }

    /**
     * Animation listener that completes a card's removal on the UI thread and then raises the flag
     * that animateView waits on.
     */
    static class RemoveOnAnimationEnd implements Animation.AnimationListener {
        private ScanResultActivity activity;
        private View animatedView;
        /**
         * Written on the UI thread and read by the spinning task thread; volatile makes the write
         * visible to that thread.
         */
        private volatile boolean finished;

        public RemoveOnAnimationEnd(ScanResultActivity activity, View animatedView) {
            this.activity = activity;
            this.animatedView = animatedView;
        }

        public boolean isFinished() {
            return this.finished;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The removal is posted so that it runs after this callback returns rather than inside
            // it.
            this.activity.cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    // issueCount is decremented before showResultIfEmpty checks it, so removing
                    // the last issue card finishes the activity.
                    if (activity != null && activity.cardContainer != null && animatedView != null) {
                        activity.onCardRemoved();
                        activity.cardContainer.removeView(animatedView);
                        activity.showResultIfEmpty();
                    }

                    // Set even when the guard fails, so the waiting task thread is released
                    // whenever this runnable runs.
                    finished = true;
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    // Runs queued tasks one after another, waiting for each to complete
    static class TaskQueueThread extends Thread {
        /**
         * Holds at most 100 pending tasks; enqueueTask blocks the caller while the queue is full.
         */
        private BlockingQueue taskQueue = new ArrayBlockingQueue(100);
        /**
         * Tasks run on this executor's single thread, not on the queue thread, so shutdownNow can
         * interrupt the task that is running.
         */
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Checked only after an exception, to tell a requested stop apart from a failing task.
         */
        private volatile boolean stopped;

        public TaskQueueThread() {
        }

        /**
         * The flag is set before the interrupts so that the loop sees it when take or get throws.
         */
        public void stopTaskThread() {
            this.stopped = true;
            this.executor.shutdownNow();
            this.interrupt();
        }

        public void enqueueTask(Callable task) {
            try {
                // put waits for free space. If the caller is interrupted while waiting, the task
                // is dropped after the stack trace is printed.
                this.taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {
            // Takes tasks in FIFO order and blocks on future.get until each one finishes, so a
            // slide animation completes before the next queued task starts. A failing task arrives
            // as an ExecutionException, which is printed before the loop goes on; only an
            // exception caught after stopTaskThread ends the thread.
            while (true) {
                try {
                    Callable task = (Callable) this.taskQueue.take();
                    Future future = this.executor.submit(task);
                    future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this.stopped) {
                        return;
                    }
                }
            }
        }
    }
}
