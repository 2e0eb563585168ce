/*
 * Decides whether a message can be shown now and holds back the ones that must wait. Three
 * event-bus subscribers, registered when the singleton is built, keep the front package, current
 * page, home flag and screen flag up to date. Every event except screen-off then retries the held
 * messages. isMsgShowNow checks a message's env and scene codes against this state and parks a
 * waiting message in the pending map. showPendingMsgs posts a ShowMsgEvent for each parked message
 * that now passes and removes it from the map.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgConsultant {
    private final static String TAG = "MsgConsultant";

    /**
     * Created when the class is initialised, so the subscribers are registered the first time the
     * class is used.
     */
    private static MsgConsultant instance = new MsgConsultant();
    /**
     * Both start empty, so before any event a page or package check matches only an empty name.
     */
    private String frontPackage = "";
    private String currentPage = "";
    private boolean atHome = false;
    /**
     * Taken as on until a screen event says otherwise, so env "1" holds nothing at start-up.
     */
    private boolean screenOn = true;
    /**
     * Keyed by message id, so each message is parked at most once.
     */
    private Map pendingMsgs = new HashMap();

    private EventSubscriber pageShowSubscriber;
    private EventSubscriber frontAppSubscriber;
    private EventSubscriber screenSubscriber;

    private MsgConsultant() {
        Logger.debug(TAG, "MsgConsultant init");

        pageShowSubscriber = new EventSubscriber<PageShowEvent>() {
            public void onEventBackgroundThread(PageShowEvent event) {
                Logger.debug(TAG, "onPageShow event:" +  event.getPageName());

                // The page is updated before the retry so that a message waiting for this page can
                // pass.
                currentPage = event.getPageName();

                showPendingMsgs();
            }
        };

        SecurityApplication.getEventBus().register(pageShowSubscriber);

        frontAppSubscriber = new EventSubscriber<FrontAppChangedEvent>() {
            public void onEventBackgroundThread(FrontAppChangedEvent event) {
                Logger.debug(TAG, "onFrontAppChanged event:" + event.getPackageName());

                frontPackage = event.getPackageName();
                // atHome is true when the new front package is one of the home packages.
                atHome = ForegroundAppUtil.listHomePackages(SecurityApplication.getAppContext()).contains(frontPackage);

                // Leaving this app clears the page, so a message that waits for one of its pages
                // cannot match while another app is in front.
                if (!frontPackage.equals(SecurityApplication.getAppContext().getPackageName())) {
                    currentPage = "";
                }

                showPendingMsgs();
            }
        };

        SecurityApplication.getEventBus().register(frontAppSubscriber);

        screenSubscriber = new EventSubscriber<FlagEvent>() {
            public void onEventBackgroundThread(FlagEvent event) {
                Logger.debug(TAG, "ScreenOnOrOff event:" + event.isOn());

                screenOn = event.isOn();

                // Only turning the screen on starts a retry.
                if (screenOn) {
                    showPendingMsgs();
                }
            }
        };

        SecurityApplication.getEventBus().register(screenSubscriber);
    }

    public static MsgConsultant getInstance() {
        return instance;
    }

    private boolean isOnPage(String pageName) {
        Logger.debug(TAG, "current:" + currentPage + " target :" + pageName);
        return currentPage.equals(pageName);
    }

    private void showPendingMsgs() {
        if (!pendingMsgs.isEmpty()) {
            Logger.debug(TAG, "wainting number: " + pendingMsgs.size());

            // isMsgShowNow may call holdMsg inside this loop, but holdMsg only adds ids that are
            // absent and every id here is already present, so the map is not changed while the
            // iterator runs.
            Iterator<Map.Entry<Long, MsgBean>> iterator = pendingMsgs.entrySet().iterator();
            List<Long> removeList = new ArrayList<Long>();

            while (iterator.hasNext()) {
                MsgBean msgBean = iterator.next().getValue();
                Logger.debug(TAG, msgBean.toString());

                if (isMsgShowNow(msgBean)) {
                    SecurityApplication.getEventBus().post(new ShowMsgEvent(msgBean));

                    removeList.add(msgBean.getId());

                    Logger.debug(TAG, "ready to show msg: " + msgBean.getId());
                }
            }

            // Ids are removed after the loop, because removing them while iterating would make the
            // iterator throw ConcurrentModificationException.
            for (Long id : removeList) {
                pendingMsgs.remove(id);
            }
        }
    }

    private void holdMsg(MsgBean msgBean) {
        // A parked id keeps its first bean, so a newer bean with the same id is not stored.
        if (!pendingMsgs.containsKey(msgBean.getId())) {
            pendingMsgs.put(msgBean.getId(), msgBean);
        }
    }

    private boolean isFrontApp(String packageName) {
        return frontPackage.equals(packageName);
    }

    private boolean isScreenOn() {
        return screenOn;
    }

    private boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(SecurityApplication.getAppContext());
    }

    private boolean isAtHome() {
        return atHome;
    }

    /**
     * Checks run in order, env first and then scene, and stop at the first failure; a message with
     * null env and null sceneType always passes. Example: env "13" with the screen on but no
     * network is held at the "3" check.
     */
    public boolean isMsgShowNow(MsgBean msgBean) {
        Logger.debug(TAG, "run isMsgShowNow");

        String env = msgBean.getEnv();
        String sceneType = msgBean.getSceneType();
        String sceneParam = msgBean.getSceneParam();

        if (env != null) {
            if (env.contains("1") && !isScreenOn()) {
                holdMsg(msgBean);
                Logger.debug(TAG, "screen off");

                return false;
            }

            if (env.contains("3") && !isNetworkAvailable()) {
                holdMsg(msgBean);
                Logger.debug(TAG, "no network");

                return false;
            }
        }

        if (sceneType != null) {
            if (sceneType.contains("1") && !isAtHome()) {
                holdMsg(msgBean);
                Logger.debug(TAG, "no at home");

                return false;
            }

            if (sceneType.contains("2")) {
                // A page scene with no sceneParam returns false without being parked, so it is not
                // retried by showPendingMsgs unless it was already parked.
                if (sceneParam == null) {
                    Logger.debug(TAG, "wrong config");
                    return false;
                }

                if (!isOnPage(sceneParam)) {
                    holdMsg(msgBean);
                    Logger.debug(TAG, "no target screen");

                    return false;
                }
            }

            if (sceneType.contains("3")) {
                if (sceneParam == null) {
                    Logger.debug(TAG, "wrong config");
                    return false;
                }

                if (!isFrontApp(sceneParam)) {
                    holdMsg(msgBean);
                    Logger.debug(TAG, "no target scene");

                    return false;
                }
            }
        }

        return true;
    }
}
