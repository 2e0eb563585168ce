/*
 * Coordinates pushed cloud messages from arrival to display: a broadcast receiver hands raw text
 * to a parser, and each parsed message is saved to disk, checked by a filter chain, queued in a
 * pending list and has its resources prepared. A message is announced on the event bus only once
 * it passes the filter, its resources are ready and the scene checker allows it now. Whichever of
 * the download-finished or scene-triggered events comes last causes the delivery. At start-up the
 * singleton reloads stored messages, refilters them and replays those showable now, while the two
 * list getters refilter dialog and status-bar entries and report a show statistic per returned
 * entry.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageManager {
    private static MessageManager instance;
    private MsgFilterChain filter; 
    private ResourceLoader downloader; 
    private Context context; 
    private MsgConsultant sceneChecker; 
    private FullDiskDao store;
    /**
     * Messages that passed filtering and await display; holds MsgBean objects, shared by the
     * receiver path, both event handlers, remove and the two getters.
     */
    private ArrayList pending = new ArrayList();

    /**
     * 本地消息数据是否准备完成
     */
    private boolean ready = false;

    /**
     * Registering on the event bus here is what lets the two onEventMainThread handlers receive
     * ShowMsgEvent and MsgIdHolder events.
     */
    private MessageManager() {
        this.context = SecurityApplication.getAppContext();
        SecurityApplication.getEventBus().register(this);
    }

    /**
     * ready is set only after init returns, so broadcasts, remove and getResourcePath are all
     * ignored while init runs.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
            instance.init();
            instance.ready = true;
        }
        return instance;
    }

    /**
     * Only the message type is posted, wrapped in an IntValueHolder, not the message itself; a
     * dialog message of type 2 posts a holder carrying 2.
     */
    private void deliver(MsgBean msg) {
        Logger.debug("Msg", "流程6 : 消息发射!!!");
        IntValueHolder event = new IntValueHolder(msg.getType());
        SecurityApplication.getEventBus().post(event);
    }

    /**
     * Wraps the filter chain call and logs its duration in milliseconds; the result is returned
     * unchanged.
     */
    private boolean passesFilter(MsgConditions conditions) {
        long start = System.currentTimeMillis();
        boolean passed = this.filter.passesFilters(conditions);
        long end = System.currentTimeMillis();
        Logger.info("Msg", "过滤耗时：" + (end - start));
        return passed;
    }

    private void handleRawMessage(String raw) {
        Logger.debug("Msg", "流程2.5 ：解析数据");
        MsgBean msg = MessageParser.parse(raw);
        if (msg != null) {
            // Saved before filtering, so a message that fails the filter still stays in the store.
            this.store.save(msg, raw);
            Logger.debug("Msg", "流程3：消息过滤");
            if (!passesFilter(msg)) {
                Logger.info("Msg", "收到消息，过滤失败 : " + msg.getId());
            } else {
                Logger.info("Msg", "收到消息，过滤成功 : " + msg.getId());
                this.pending.add(msg);
                Logger.debug("Msg", "流程4 : 下载资源 : " + msg.getId());
                this.downloader.prepareMessage(msg);
                boolean resourceReady = this.downloader.isReady(msg.getId());
                if (!resourceReady) {
                    Logger.debug("Msg", "流程4.5 : 下载资源 : 未完成，等待下载完成后，进行消息分发");
                } else {
                    Logger.debug("Msg", "流程4.5 : 下载资源已完成");
                }
                boolean showNow = this.sceneChecker.isMsgShowNow(msg);
                if (!showNow) {
                    Logger.debug("Msg", "流程5 : 等待场景触发后，再进行消息分发");
                } else {
                    Logger.debug("Msg", "流程5 : 符合场景条件");
                }
                // If either condition is missing, delivery waits: the MsgIdHolder handler covers a
                // finished download and the ShowMsgEvent handler covers a scene trigger.
                if (resourceReady && showNow) {
                    deliver(msg);
                }
            }
        }
    }

    /**
     * Order matters: filter and downloader must be set before loadMessages, which calls
     * passesFilter and prepareMessage, and sceneChecker before the replay loop below.
     */
    private void init() {
        this.filter = MsgFilterChain.getInstance();
        this.downloader = ResourceLoader.getInstance();
        SdkInitializer.init(this.context);
        loadMessages();
        RemotePopUpDialogManager.getInstance();
        RemoteNotificationManager.getInstance();
        this.sceneChecker = MsgConsultant.getInstance();
        MessageReceiver receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.elrevex.security.message.ACTION_WE_CLOUD_MSG_RECEIVE");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 only senders holding the app's signature permission get through.
            this.context.registerReceiver(receiver, intentFilter, "com.elrevex.security.permission.CLOUD_MESSAGE", null);
        }
        // Replays the reloaded messages that survived filtering: each one the scene checker allows
        // now is delivered, the rest stay pending; the loop returns when the iterator is
        // exhausted.
        Iterator iterator = this.pending.iterator();

        while (true) {
            if (iterator.hasNext()) {
                MsgBean msg = (MsgBean) iterator.next();
                if (!this.sceneChecker.isMsgShowNow(msg))
                    continue;
                Logger.debug("Msg", "准备发射 : " + msg.toString());
                deliver(msg);
                continue;
            }
            return;
        }
    }

    /**
     * Also assigns store, which handleRawMessage and remove rely on later.
     */
    private void loadMessages() {
        this.store = AppComponents.getInstance().getAppStore().getFullDiskDao();
        this.pending.addAll(this.store.loadAll());
        Iterator logIterator = this.pending.iterator();
        while (logIterator.hasNext()) {
            Logger.debug("Msg", "流程2：数据库中读取到的数据 : " + ((MsgBean) logIterator.next()).toString());
        }
        Iterator filterIterator = this.pending.iterator();
        Logger.debug("Msg", "流程3：消息过滤");
        while (filterIterator.hasNext()) {
            MsgBean msg = (MsgBean) filterIterator.next();
            // A rejected message leaves the pending list only; its stored copy is not deleted
            // here.
            if (!passesFilter(msg)) {
                filterIterator.remove();
                Logger.info("Msg", "过滤失败 : " + msg.getId());
                continue;
            }
            this.downloader.prepareMessage(msg);
            Logger.info("Msg", "流程4 : 过滤成功, 下载资源 : " + msg.getId());
        }
    }

    /**
     * Before ready is set this returns an empty path without asking the downloader.
     */
    public String getResourcePath(String name) {
        String path;
        if (this.ready)
            path = this.downloader.getResourcePath(name);
        else
            path = "";
        return path;
    }

    /**
     * 根据消息id移除消息
     * @param msgId
     */
    public void remove(long msgId) {
        // Every pending entry with the id is removed, duplicates included, then the stored copy is
        // deleted; the call does nothing before ready.
        if (this.ready) {
            Iterator iterator = this.pending.iterator();
            while (iterator.hasNext())
                if (((MsgBean) iterator.next()).getId() == msgId)
                    iterator.remove();
            this.store.delete(msgId);
        }
    }

    /**
     * 获取可以在弹出对话框的消息数据
     * @return List
     */
    public List getPopMessages() {
        ArrayList result = new ArrayList();
        boolean isReady = this.ready;
        if (isReady) {
            Iterator iterator = this.pending.iterator();
            while (iterator.hasNext()) {
                MsgBean msg = (MsgBean) iterator.next();
                // Only type 2 entries are cast to DialogMsgBean; other types are skipped
                // untouched.
                if (msg.getType() == 2) {
                    boolean passed = passesFilter(msg);
                    boolean resourceReady = this.downloader.isReady(msg.getId());
                    // A message that now fails the filter is dropped from pending, while one that
                    // passes but whose resources are not ready stays pending and is left out of
                    // the result.
                    if (!passed)
                        iterator.remove();
                    else if (resourceReady)
                        result.add(((DialogMsgBean) msg).getShowBean());
                }
            }

            Iterator showIterator = result.iterator();
            while (showIterator.hasNext()) {
                DialogMsgShowBean showBean = (DialogMsgShowBean) showIterator.next();
                Statistics101Bean statistics = new Statistics101Bean("wec_pop_show");
                // The id is reported as text in the tab field: a show bean with id 42 gives tab
                // "42" under the event name wec_pop_show.
                String id = "" + showBean.getId();
                statistics.tab = id;
                StatisticsReporter.report(statistics);
            }
        }

        return result;
    }


    /**
     * 获取可以在状态栏显示的消息数据
     * @return
     */
    public List getNotShowMessages() {
        ArrayList result = new ArrayList();
        if (this.ready) {
            Iterator iterator = this.pending.iterator();
            while (iterator.hasNext()) {
                MsgBean msg = (MsgBean) iterator.next();
                // Same flow as getPopMessages, but for type 1 entries cast to NotifyMsgBean,
                // reported under wec_not_show.
                if (msg.getType() == 1) {
                    boolean passed = passesFilter(msg);
                    boolean resourceReady = this.downloader.isReady(msg.getId());
                    if (!passed)
                        iterator.remove();
                    else if (resourceReady)
                        result.add(((NotifyMsgBean) msg).getShowBean());
                }
            }

            Iterator showIterator = result.iterator();
            while (showIterator.hasNext()) {
                NotifyMsgShowBean showBean = (NotifyMsgShowBean) showIterator.next();
                Statistics101Bean statistics = new Statistics101Bean("wec_not_show");
                String id = "" + showBean.getId();
                statistics.tab = id;
                StatisticsReporter.report(statistics);
            }

        }

        return result;
    }

    /**
     * Runs when the scene checker posts a trigger; the bean comes from the event itself, so
     * pending is not consulted, and the filter and resource readiness are both rechecked before
     * delivery.
     */
    public void onEventMainThread(ShowMsgEvent event) {
        MsgBean msg = event.getMsgBean();
        Logger.info("Msg", "流程5 : 符合场景触发条件 : " + msg.getId());
        if (!passesFilter(msg)) {
            Logger.debug("Msg", "流程5 : 场景触发，过滤失败 : " + msg.getId());
        } else {
            Logger.debug("Msg", "流程5 : 场景触发，过滤成功 : " + msg.getId());
            boolean resourceReady = this.downloader.isReady(msg.getId());
            if (resourceReady) {
                Logger.debug("Msg", "流程5.5 : 场景触发，资源下载完毕 : " + msg.getId());
                deliver(msg);
            } else {
                Logger.debug("Msg", "流程5.5 : 场景触发，资源下载未完毕，等待下载完毕再触发 : " + msg.getId());
            }
        }
    }

    /**
     * 资源下载完成后，检查对应消息是否可以分发
     * @param holder
     */
    public void onEventMainThread(MsgIdHolder holder) {
        // Finds the first pending message whose id matches the finished download; if none matches,
        // the event is ignored.
        Iterator iterator = this.pending.iterator();

        MsgBean msg = null;
        while (iterator.hasNext()) {
            MsgBean candidate = (MsgBean) iterator.next();
            if (holder.getId() == candidate.getId()) {
                msg = candidate;
                break;
            }
        }

        if (msg != null) {
            Logger.info("Msg", "流程4 : 下载资源成功 : " + msg.getId());
            if (!passesFilter(msg)) {
                Logger.info("Msg", "流程4.5 : 下载完后，过滤失败 : " + msg.getId());
            } else if (this.sceneChecker.isMsgShowNow(msg)) {
                Logger.info("Msg", "流程4.5 : 符合场景触发条件 : " + msg.getId());
                deliver(msg);
            } else {
                Logger.info("Msg", "流程4.5 : 不符合场景触发条件，等待场景触发 : " + msg.getId());
            }
        }
    }

    class MessageReceiver extends BroadcastReceiver {
        MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before ready is set are dropped, and a null or empty
            // msg_content_key extra is skipped before parsing.
            if (MessageManager.this.ready) {
                String content = intent.getStringExtra("msg_content_key");
                Logger.debug("Msg", "流程2：消息管理器接收到消息 : " + content);
                if (!TextUtils.isEmpty(content))
                    MessageManager.this.handleRawMessage(content);
            }
        }
    }

}
