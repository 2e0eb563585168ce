/*
 * Lists the threats left by a full-disk scan as cards and removes them. loadCards takes the
 * pending VirusBean list from ScanMaster and adds one malware card per bean, or one rescan card
 * when the list is empty. Removing a card deletes the files named in its threatDescription. The
 * slide-out runs on a WorkerThread that executes queued Callables one at a time and blocks until
 * the UI thread has removed the view, so removals happen in order. Resolve all walks the cards
 * through resolveNext on the same worker, and reaching zero cards passes on to AdActivity.
 */
package com.elrevex.security.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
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

import com.elrevex.security.AdActivity;
import com.elrevex.security.R;
import com.elrevex.security.activity.BaseActivity;
import com.elrevex.security.scan.result.bean.VirusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ClickGuard;
import unnamed.ScanEventReporter;
import unnamed.ScanMaster;
import unnamed.SystemUtils;
import unnamed.ViewFinder;

public class FullDiskScanResultActivity extends BaseActivity {

    private ScanMaster scanner;
    private ClickGuard clickGuard;
    /**
     * Maps each VirusBean to its card in insertion order, which fixes the order resolveNext visits
     * them. It stays null when loadCards adds no malware cards.
     */
    private LinkedHashMap cardViews;
    private ViewGroup cardContainer;
    private TextView issuesText;
    /**
     * Kept so that a Resolve all pass can dismiss the rescan card.
     */
    private View rescanCard;
    /**
     * When set, onResume settles it by checking whether its package is still installed.
     */
    private VirusBean pendingBean;

    private WorkerThread workerThread;
    /**
     * True only until the first checkEmptyState call, which lets that call tell an empty list at
     * start from one the user emptied.
     */
    private boolean firstLoad = true;
    private boolean resolvingAll;
    /**
     * Counts every card on screen, the rescan card included, and drops only when a removal
     * animation ends.
     */
    private int cardCount;

    /**
     * Reads a color with Context.getColor on API 23 and later, and falls back to
     * Resources.getColor below that.
     */
    public static int getColor2(Context context, int colorResourceId) {
        int color;
        if (Build.VERSION.SDK_INT >= 23) {
            color = context.getColor(colorResourceId);
        } else {
            color = context.getResources().getColor(colorResourceId);
        }
        return color;
    }

    /**
     * Back goes through onBackPressed. The more button is hidden with INVISIBLE, not GONE, so it
     * keeps its space.
     */
    private void setupToolbar() {
        View backButton = ViewFinder.findView(this, R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View moreButton = ViewFinder.findView(this, R.id.ib_more);
        moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The header always shows the danger background and the under-threat title, even when only the
     * rescan card is listed.
     */
    private void setupThreatHeader() {
        ViewGroup layout = (ViewGroup) ViewFinder.findView(this, R.id.ll_content);
        TextView threatText = (TextView) ViewFinder.findView(this, R.id.tv_issues_title);
        layout.setBackgroundResource(R.drawable.bg_danger);
        threatText.setText(getString(R.string.deep_scan_under_threat));
    }

    private void setupResolveAll() {
        View resolveButton = ViewFinder.findView(this, R.id.btn_resolve_all);
        resolveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears checked on every bean so the pass revisits each card, including ones
                // skipped before, and then starts with the first. The scroll view goes back to the
                // top so resolveNext can scroll down past skipped cards.
                if (!clickGuard.isQuickClick(v)) {
                    FullDiskScanResultActivity.this.resolvingAll = true;
                    View scrollView = ViewFinder.findView(FullDiskScanResultActivity.this, R.id.scrollView);
                    scrollView.setScrollY(0);
                    if (cardViews != null && cardViews.entrySet() != null) {
                        Iterator it = cardViews.entrySet().iterator();
                        while (it.hasNext()) {
                            ((VirusBean) ((Map.Entry) it.next()).getKey()).checked = false;
                        }
                    }
                    FullDiskScanResultActivity.this.resolveNext();
                }
            }
        });
    }

    /**
     * A null list adds nothing, leaving cardViews null and cardCount 0, so the first onResume
     * treats the screen as empty.
     */
    private void loadCards() {
        ArrayList<VirusBean> beans = scanner.getPending();
        if (beans != null) {
            if (beans.isEmpty()) {
                addRescanCard();
            } else {
                cardViews = new LinkedHashMap();
                Iterator iterator = beans.iterator();
                while (iterator.hasNext()) {
                    VirusBean bean = (VirusBean) iterator.next();
                    addVirusCard(bean);
                }
            }
        }
    }

    private void addVirusCard(final VirusBean bean) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View cardView = inflater.inflate(R.layout.scan_result_card_malware, cardContainer, false);

        ImageView iconView = (ImageView) ViewFinder.findChildView(cardView, R.id.iv_icon);
        iconView.setImageBitmap(SystemUtils.getPackageIconBitmap(this, bean.packageName));

        TextView appNameView = (TextView) ViewFinder.findChildView(cardView, R.id.tv_app_name);
        // Falls back to the package name when the bean has no app name.
        if (TextUtils.isEmpty(bean.appName)) {
            appNameView.setText(bean.packageName);
        } else {
            appNameView.setText(bean.appName);
        }

        ViewGroup summaryLayout = (ViewGroup) ViewFinder.findChildView(cardView, R.id.ll_summary);
        // Each summary entry gets its own red row with a dash in front, e.g. an entry "abc" shows
        // as "-abc".
        if (bean.summary != null && bean.summary.length > 0) {
            LayoutInflater inflater2 = LayoutInflater.from(this);
            String[] summaries = bean.summary;
            int summaryCount = summaries.length;
            for (int index = 0; index < summaryCount; ++index) {
                String summaryItem = summaries[index];
                TextView summaryView = (TextView) inflater2.inflate(R.layout.scan_result_item_virus_summary, summaryLayout, false);
                summaryView.setTextColor(getColor2(this, R.color.scan_result_red));
                summaryView.setText(String.format("-%s", summaryItem));
                summaryLayout.addView(summaryView);
            }
        } else {
            summaryLayout.setVisibility(View.GONE);
            TextView adviceView = (TextView) ViewFinder.findChildView(cardView, R.id.tv_advice);

            String deletePart = getString(R.string.deep_scan_malware_remove);
            String sentence = getString(R.string.scan_result_malware_advice, deletePart);

            SpannableString ss = new SpannableString(sentence);
            // Colors the text from where deletePart first appears to the end of the sentence. If
            // the formatted advice does not contain it, indexOf returns -1 and the text stays
            // plain.
            int start = sentence.indexOf(deletePart);
            if (start >= 0) {
                ss.setSpan(new ForegroundColorSpan(getColor2(this, R.color.scan_result_red)), start, sentence.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            adviceView.setText(ss);
            adviceView.setVisibility(View.VISIBLE);
        }

        TextView containingView = (TextView) ViewFinder.findChildView(cardView, R.id.tv_containing_virus);
        if (!TextUtils.isEmpty(bean.virusName)) {
            containingView.setText(getString(R.string.scan_result_containing_virus, bean.virusName));
        } else {
            containingView.setVisibility(View.GONE);
        }

        View installDateView = ViewFinder.findChildView(cardView, R.id.tv_install_date);
        installDateView.setVisibility(View.GONE);

        Button removeButton = (Button) ViewFinder.findChildView(cardView, R.id.btn_uninstall);
        removeButton.setText(getString(R.string.deep_scan_remove));
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickGuard.isQuickClick(v)) {
                    // removeVirus returns false, so each Remove tap is reported as a click and a
                    // deal after the files are deleted and the card is queued to slide out.
                    if (!FullDiskScanResultActivity.this.removeVirus(bean)) {
                        ScanEventReporter.reportCardClick(true);
                        ScanEventReporter.reportCardDeal(1, 2, 1);
                    }
                }
            }
        });

        ImageView ignoreButton = (ImageView) ViewFinder.findChildView(cardView, R.id.btn_ignore);
        // INVISIBLE hides the ignore button but keeps its place in the card layout.
        ignoreButton.setVisibility(View.INVISIBLE);
        cardContainer.addView(cardView);
        // The card is registered and counted only after it is in the container, which matches what
        // onCardRemoved later subtracts.
        cardViews.put(bean, cardView);
        cardCount++;
        ScanEventReporter.reportCardShow(1);
    }

    /**
     * Shown when the pending list is empty. Its button starts a new FullDiskScanActivity and
     * closes this screen.
     */
    private void addRescanCard() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View cardView = inflater.inflate(R.layout.scan_result_card_cloudscan_failed, cardContainer, false);
        Button rescanButton = (Button) ViewFinder.findChildView(cardView, R.id.btn_rescan);
        rescanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickGuard.isQuickClick(v)) {
                    ScanEventReporter.reportCardDeal(11, 2, 1);
                    Intent intent = new Intent(FullDiskScanResultActivity.this, FullDiskScanActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        cardContainer.addView(cardView);
        rescanCard = cardView;
        cardCount++;
        ScanEventReporter.reportCardShow(11);
    }

    /**
     * noDanger becomes the no-virus extra, and deep-scan is always true here.
     */
    private void openAdResult(boolean noDanger) {
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("no-virus", noDanger);
        intent.putExtra("deep-scan", true);
        startActivity(intent);
        finish();
    }

    private void checkEmptyState() {
        // With no cards left, this opens AdActivity. no-virus is true only on the first call, when
        // the screen started with nothing to show, and false once the user has cleared every card.
        if (cardCount <= 0) {
            openAdResult(firstLoad);
        }

        if (firstLoad) {
            firstLoad = false;
        }
    }

    private void updateIssueCount() {
        if (issuesText == null) {
            issuesText = (TextView) ViewFinder.findView(FullDiskScanResultActivity.this, R.id.tv_issues_found);
        }
        String text = null;
        // Zero and one both use the singular deep_scan_threat string; only counts above one use
        // deep_scan_threats.
        if (cardCount <= 0) {
            text = getString(R.string.deep_scan_threat, cardCount);
        } else {
            if (cardCount == 1) {
                text = getString(R.string.deep_scan_threat, cardCount);
            } else {
                text = getString(R.string.deep_scan_threats, cardCount);
            }
        }
        issuesText.setText(text);
    }

    /**
     * True when any bean still has checked false. cardViews must not be null here.
     */
    private boolean hasUnresolved() {
        for (Object element : cardViews.entrySet()) {
            Map.Entry entry = (Map.Entry) element;
            if (!((VirusBean) entry.getKey()).checked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one card per call. When no unchecked card remains, it dismisses the rescan card if
     * there is one and stops. Otherwise it removes the first unchecked card. removeVirus queues
     * that card's slide-out on the worker before the follow-up resolveNext is queued, so the next
     * card is handled only after this animation and its 150 ms pause have finished.
     */
    private void resolveNext() {
        if (cardViews == null || !hasUnresolved()) {
            if (rescanCard != null) {
                dismissCard(rescanCard);
                rescanCard = null;
                ScanEventReporter.reportCardDeal(11, 1, 1);
            }
            return;
        }
        for (Object element : cardViews.entrySet()) {
            final Map.Entry entry = (Map.Entry) element;
            final VirusBean key = (VirusBean) entry.getKey();
            final View card = (View) entry.getValue();
            // A checked bean was found still installed in onResume. It stays in place, and the
            // view scrolls down by its card's height so later cards stay in view.
            if (key.checked) {
                cardContainer.post(new Runnable() {

                    @Override
                    public void run() {
                        ScrollView scrollView = (ScrollView) ViewFinder.findView(FullDiskScanResultActivity.this, R.id.scrollView);
                        if (scrollView != null && card != null) {
                            scrollView.setScrollY(scrollView.getScrollY() + card.getHeight());
                            scrollView.invalidate();
                        }
                    }
                });
                continue;
            }
            if (!removeVirus(key)) {
                ScanEventReporter.reportCardDeal(1, 1, 1);
                runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        FullDiskScanResultActivity.this.resolveNext();
                    }
                });
            }
            // Returning right after the first unchecked card also stops iteration over a map that
            // removeVirus has just changed.
            return;
        }
    }

    /**
     * Splits threatDescription on "~" and deletes each path that exists, e.g. "a~b" deletes files
     * a and b. The card is then dropped from cardViews and queued to slide out. The method returns
     * false, so callers always go on to report and continue.
     */
    private boolean removeVirus(VirusBean bean) {
        String desc = bean.threatDescription;
        String[] arr = TextUtils.split(desc, "~");
        for (String i : arr) {
            File file = new File(i);
            if (file.exists()) {
                file.delete();
            }
        }
        View card = (View) cardViews.remove(bean);
	    dismissCard(card);
	    return false;
    }

    private void dismissCard(final View card) {
        removeCardAnimated(card, true);
    }

    /**
     * Queues the animation on the worker, so the queue stays blocked until the card is gone; a 150
     * ms sleep then spaces out removals. dismissCard passes true, which selects animateOutRight.
     */
    private void removeCardAnimated(final View card, final boolean isLeft) {
        if (card != null) {
            ensureWorkerStarted();
            workerThread.enqueue(new Callable() {

                public Void animateCardOut() throws InterruptedException {
                    if (isLeft) {
                        FullDiskScanResultActivity.this.animateOutRight(card);
                    } else {
                        FullDiskScanResultActivity.this.animateOutLeft(card);
                    }
                    Thread.sleep(150);

                    return null;
                }

                @Override
                public Object call() throws Exception {
                    return animateCardOut();
                }
            });
        }
    }

    private void animateOutLeft(View card) {
        animateCard(card, R.anim.slide_out_left);
    }

    private void animateOutRight(View card) {
        animateCard(card, android.R.anim.slide_out_right);
    }

    private void animateCard(View card, int animationId) {
        if (card != null) {
            // Starts the animation on the UI thread with an AnimationWaiter as its listener, then
            // holds the calling thread until the waiter reports the view removed.
            AnimationWaiter waiter = new AnimationWaiter(this, card);
            final View vv = card;
            final int aid = animationId;
            final AnimationWaiter aw = waiter;
            cardContainer.post(new Runnable() {

                @Override
                public void run() {
                    Animation anim;
                    try {
                        anim = AnimationUtils.loadAnimation(getApplicationContext(), aid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        anim = null;
                    }
                    if (anim != null) {
                        anim.setAnimationListener(aw);
                        vv.startAnimation(anim);
                    }
                }
            });

            // This loop runs on the worker thread and must never run on the UI thread, since
            // finished is set by a posted UI task. If the animation fails to load, finished is
            // never set and the worker stays stuck here until it is interrupted.
            while (!waiter.isFinished() && !Thread.currentThread().isInterrupted()) {
                // busy-wait on the worker thread until the card has been removed on the UI thread
            }
        }
    }

    /**
     * Links the UI-thread animation to the waiting worker. When the animation ends, it posts the
     * card's removal and then sets finished, which is volatile so that the worker's loop sees the
     * change.
     */
    static class AnimationWaiter implements Animation.AnimationListener {

        private View animatedView;
        private volatile boolean finished;
        private FullDiskScanResultActivity owner;

        public AnimationWaiter(FullDiskScanResultActivity owner, View empty) {
            this.owner = owner;
            this.animatedView = empty;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            owner.cardContainer.post(new Runnable() {

                @Override
                public void run() {
                    if (owner != null && owner.cardContainer != null && animatedView != null) {
                        // Count and label are updated before checkEmptyState so it sees the new
                        // cardCount; removing the last card opens AdActivity.
                        owner.onCardRemoved();
                        owner.cardContainer.removeView(animatedView);
                        owner.checkEmptyState();
                    }
                    // finished is set whether or not the guard above passes, so the waiting worker
                    // is released once the animation ends.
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

    // run on UI thread directly
    private void onCardRemoved() {
        // Decrementing first makes the label show the count after this removal, e.g. 2 when 3
        // cards were shown.
        --cardCount;
        updateIssueCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        // A recreated instance calls finish, but finish only schedules the close, so the setup
        // below still runs.
        if (savedInstanceState != null) {
            finish();
        }
        cardContainer = (ViewGroup) ViewFinder.findView(this, R.id.ll_card_container);
        setupToolbar();
        scanner = ScanMaster.getInstance();
        setupThreatHeader();
        loadCards();
        updateIssueCount();
        setupResolveAll();
        // Created last; the listeners set above read it only when clicked, which is after onCreate
        // has returned.
        clickGuard = new ClickGuard();
    }

    @Override
    public void onDestroy() {
        // The worker exists only once something has been queued, and shutdown ends it.
        if (workerThread != null) {
            workerThread.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside a Resolve all pass, every resume checks for an empty list. On the first resume
        // this sends a result screen that started empty straight to AdActivity.
        if (!resolvingAll) {
            checkEmptyState();
        }
        if (pendingBean != null) {
            View card = (View) cardViews.get(pendingBean);
            // A package that is gone counts as resolved: its card slides out and is dropped from
            // cardViews. If the package is still installed, the bean is marked checked so
            // resolveNext skips it. The reports differ by whether a Resolve all pass is running.
            if (!SystemUtils.isPackageInstalled(this, pendingBean.packageName)) {
                dismissCard(card);
                cardViews.remove(pendingBean);
                if (resolvingAll) {
                    ScanEventReporter.reportCardDeal(1, 1, 1);
                } else {
                    ScanEventReporter.reportCardClick(true);
                    ScanEventReporter.reportCardDeal(1, 2, 1);
                }
            } else {
                pendingBean.checked = true;
                ScanEventReporter.reportCardClick(false);
                if (resolvingAll) {
                    ScanEventReporter.reportCardDeal(1, 1, 0);
                } else {
                    ScanEventReporter.reportCardDeal(1, 2, 0);
                }
            }
            pendingBean = null;
        }
        if (resolvingAll) {
            // Resuming during Resolve all continues the pass with the next card on the worker
            // thread.
            runOnWorker(new Runnable() {

                @Override
                public void run() {
                    FullDiskScanResultActivity.this.resolveNext();
                }
            });
        }
    }

    /**
     * Runs queued Callables one after another. Each is taken from a queue of up to 100 entries,
     * submitted to a single-thread executor and awaited with get before the next is taken.
     */
    static class WorkerThread extends Thread {

        private BlockingQueue taskQueue;
        private ExecutorService executor;
        private volatile boolean stopped;

        public WorkerThread() {
            taskQueue = new ArrayBlockingQueue(100);
            executor = Executors.newSingleThreadExecutor();
        }

        /**
         * stopped is set first so the loop's exception handler breaks out. shutdownNow interrupts
         * a running task such as the animation wait, and interrupt wakes a thread blocked in take.
         */
        public void shutdown() {
            stopped = true;
            executor.shutdownNow();
            interrupt();
        }

        public void enqueue(Callable callable) {
            try {
                // put blocks the caller while 100 tasks are queued. If the caller is interrupted
                // while waiting, the stack trace is printed and the task is not queued.
                taskQueue.put(callable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Callable runnable = (Callable) taskQueue.take();
                    // A failing task's exception is printed and the loop goes on; only an
                    // exception after shutdown ends the thread.
                    executor.submit(runnable).get();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (stopped) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Wraps a Runnable in a Callable that returns null, so it shares the worker's queue and order
     * with card removals.
     */
    private void runOnWorker(final Runnable task) {
        if (task != null) {
            ensureWorkerStarted();
            workerThread.enqueue(new Callable() {

                public Void runTask() {
                    task.run();
                    return null;
                }

                @Override
                public Object call() throws Exception {
                    return runTask();
                }
            });
        }
    }

    /**
     * Creates and starts the worker on first use; later calls reuse it.
     */
    private void ensureWorkerStarted() {
        if (workerThread == null) {
            workerThread = new WorkerThread();
            workerThread.start();
        }
    }

}
