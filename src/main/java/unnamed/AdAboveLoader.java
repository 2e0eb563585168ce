/*
 * Acts as a single shared ad requester that sits between the ad SDK and whichever AdSdk.AdListener
 * the UI currently registers. Every SDK callback is forwarded at once if a listener is set.
 * Otherwise its arguments are kept in a field and its slot in callbackList is flagged, and
 * setCallback later replays each flagged result to the new listener. loadAd sends at most one
 * request per instance, and only when the display decision read at construction allows it and the
 * ad id is non-zero. destroy clears the flags and the listener, then drops the instance so the
 * next getInstance builds a fresh one.
 */
package unnamed;

import android.content.Context;

/**
 * 广告加载代理：未注册回调时暂存结果，注册回调后交回
 */
public class AdAboveLoader implements AdSdk.AdListener {

    private static final String tag = "AdAboveLoader";

    /** onAdClicked */
    private static final int CALLBACK_ONADCLICKED = 0;

    /** onAdClosed */
    private static final int CALLBACK_ONADCLOSED = 1;

    /** onAdFail */
    private static final int CALLBACK_ONADFAIL = 2;

    /** onAdImageFinish */
    private static final int CALLBACK_ONAFIMAGEFINISH = 3;

    /** onAdInfoFinish */
    private static final int CALLBACK_ONADINFOFINISH = 4;

    /** onAdShowed */
    private static final int CALLBACK_ONADSHOWED = 5;

    /** 实例 */
    private static AdAboveLoader instance = null;

    /**
     * Receiver of forwarded results; while it is null, each callback is stored instead of
     * delivered. It is changed only by setCallback and destroy.
     */
    private AdSdk.AdListener listener;

    /** 上下文 */
    private Context context;

    /** 广告显示逻辑结果 */
    private boolean adEnabled;

    /** 能否加载（不能重复加载） */
    private boolean canLoad;

    /** 需要回调的集合 */
    private boolean[] callbackList;

    /**
     * mode id
     */
    private int adId;
    /**
     * Arguments of the latest callback of each kind that arrived with no listener set. A second
     * call of the same kind overwrites the first, so only the most recent one is replayed.
     */
    private boolean infoSuccess;
    private AdInfo infoData;
    private int failCode;
    private Object clickData;
    private AdInfo imageInfo;

    private Object closeData;

    private Object showData;

    /**
     * canShowAd is read once here, so adEnabled keeps that value for the life of this instance;
     * only destroy followed by getInstance reads it again.
     */
    private AdAboveLoader(Context context) {
        adEnabled = false;
        canLoad = true;
        callbackList = new boolean[] {
                false, false, false, false, false, false
        };
        infoSuccess = false;
        // The application context is kept rather than the caller's, so the static instance does
        // not hold an Activity alive.
        this.context = context.getApplicationContext();
        // 获取广告显示逻辑结果
        adEnabled = ChargeLockerManager.getInstance(this.context).canShowAd();
    }

    /**
     * 获取实例
     * 
     * @param context 上下文
     * @return 实例
     */
    public synchronized static AdAboveLoader getInstance(Context context) {
        // The context argument is used only when the instance is first created; later calls return
        // the existing object and ignore it.
        if (instance == null) {
            instance = new AdAboveLoader(context);
        }
        return instance;
    }

    /**
     * 销毁
     */
    public static void destroy() {
        // The old object's flags and listener are reset before the reference is dropped, so an SDK
        // callback still arriving on it is stored on an orphaned object and not delivered.
        if (instance != null) {
            instance.callbackList = new boolean[] {
                    false, false, false, false, false, false
            };
            instance.listener = null;
            instance = null;
            Logger.log(tag, "销毁操作完成");
        }
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // Checks run in order: the display decision, then the one-load rule, then the ad id; any
        // failing check returns without a request.
        if (adEnabled) {
            if (!canLoad) {
                Logger.log(tag, "广告不能重复加载");
                return;
            }

            if (getAdId() == 0) {
                Logger.log(tag, "广告id为0，不请求广告");
                return;
            }
            // Cleared before the request is dispatched, and nothing in this class sets it back to
            // true, so a second loadAd on the same instance only logs.
            canLoad = false;
            Logger.log(tag, "向网络请求fb广告 模块id : " + adId);
            String cachedConfig = ChargeLockerManager.getInstance(context)
                    .getCachedConfigString();

            // The install-day count is narrowed to int before it is boxed for the builder.
            int installDay = (int) ChargeLockerManager.getInstance(context).getInstallDays();
            int[] requestTypes = new int[] {
                    0, 3
            };

            // This object is given as the listener, so every SDK result comes back through the
            // callback methods below and is forwarded or stored.
            AdRequestDispatcher.dispatch(new AdRequest.AdRequestBuilder(AdContextWrapper.wrap(context), adId, null,
                    this).setBuyUserChannel(cachedConfig).setInstallDays(Integer.valueOf(installDay)).setAdTypes(requestTypes)
                    .build());
            Logger.log(tag, "loadAd");
        } else {
            Logger.log(tag, "广告显示逻辑结果：不能显示广告，终止请求");
            return;
        }
    }

    /**
     * Same pattern for every callback: with a listener the call is passed through; without one the
     * code is stored in failCode and its flag is set for replay.
     */
    @Override
    public void onAdFail(int code) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdFail");
            listener.onAdFail(code);
        } else {
            Logger.log(tag, "代理结果onAdFail");
            failCode = code;
            callbackList[CALLBACK_ONADFAIL] = true;
        }
    }

    @Override
    public void onAdShowed(Object data) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdShowed");
            listener.onAdShowed(data);
        } else {
            Logger.log(tag, "代理结果onAdShowed");
            showData = data;
            callbackList[CALLBACK_ONADSHOWED] = true;
        }
    }

    @Override
    public void onAdImageFinish(AdInfo info) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdImageFinish");
            listener.onAdImageFinish(info);
        } else {
            Logger.log(tag, "代理结果onAdImageFinish");
            imageInfo = info;
            callbackList[CALLBACK_ONAFIMAGEFINISH] = true;
        }
    }

    /**
     * 注册回调<br/>
     * 在会话期间，允许改变回调<br/>
     * 允许传入null<br/>
     * 已暂存的结果会交回给新的回调
     * 
     * @param listener 回调
     */
    public void setCallback(AdSdk.AdListener listener) {
        Logger.log(tag, "注册交接setBack");
        // Comparison is by identity, so registering the same listener again replays nothing.
        // Passing null only detaches, and later results are stored.
        if (this.listener == listener) {
            // 避免重复交接
            return;
        }
        this.listener = listener;
        if (this.listener != null) {
            // Replay follows index order, not arrival order: clicked, closed, fail, image, info,
            // showed. If info arrived before showed, onAdInfoFinish is still replayed first. Flags
            // stay set after replay, so switching to another listener replays them again.
            for (int i = 0; i < callbackList.length; i++) {
                if (callbackList[i]) {
                    switch (i) {
                        case CALLBACK_ONADSHOWED:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdShowed");
                            this.listener.onAdShowed(showData);
                            break;

                        case CALLBACK_ONADCLOSED:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdClosed");
                            this.listener.onAdClosed(closeData);
                            break;

                        case CALLBACK_ONADFAIL:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdFail");
                            this.listener.onAdFail(failCode);
                            break;

                        case CALLBACK_ONADCLICKED:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdClicked");
                            this.listener.onAdClicked(clickData);
                            break;

                        case CALLBACK_ONADINFOFINISH:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdInfoFinish");
                            this.listener.onAdInfoFinish(infoSuccess, infoData);
                            break;

                        case CALLBACK_ONAFIMAGEFINISH:
                            // 交回结果
                            Logger.log(tag, "交回结果onAdImageFinish");
                            this.listener.onAdImageFinish(imageInfo);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Both arguments are stored so the replay reproduces the original call exactly.
     */
    @Override
    public void onAdInfoFinish(boolean success, AdInfo info) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdInfoFinish");
            listener.onAdInfoFinish(success, info);
        } else {
            Logger.log(tag, "代理结果onAdInfoFinish");
            infoSuccess = success;
            infoData = info;
            callbackList[CALLBACK_ONADINFOFINISH] = true;
        }
    }

    /**
     * 获取广告ID
     * 
     * @return 广告ID
     */
    public synchronized int getAdId() {
        // Zero means the id has not been fetched yet, so a server value of 0 is fetched again on
        // every call, and loadAd then refuses to request.
        if (adId == 0) {
            adId = ChargeLockerManager.getInstance(context).getServerMode2();
        }
        return adId;
    }

    @Override
    public void onAdClosed(Object data) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdClosed");
            listener.onAdClosed(data);
        } else {
            Logger.log(tag, "代理结果onAdClosed");
            closeData = data;
            callbackList[CALLBACK_ONADCLOSED] = true;
        }
    }

    @Override
    public void onAdClicked(Object data) {
        if (listener != null) {
            Logger.log(tag, "直返结果onAdClicked");
            listener.onAdClicked(data);
        } else {
            Logger.log(tag, "直返结果onAdClicked");
            clickData = data;
            callbackList[CALLBACK_ONADCLICKED] = true;
        }
    }

    /**
     * 获取广告显示逻辑结果
     * 
     * @return 广告显示逻辑结果
     */
    public boolean isEnabled() {
        // Returns the decision taken in the constructor, not a fresh check.
        return adEnabled;
    }

}
