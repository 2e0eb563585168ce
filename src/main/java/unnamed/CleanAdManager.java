package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.elrevex.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Singleton keeping the loaded ad entries. It marks the AD clean stage done and posts it after
 * each load.
 */
public class CleanAdManager {

    private static CleanAdManager instance;
    private CleanAdLoader adLoader;
    private ArrayList adList = new ArrayList();
    private Context context;

    private Object eventListener = new Object(){
        // Called by the event bus, looked up by method name
        public void onEventAsync(CleanAdEvent event) {

            adList.addAll(adLoader.loadAds());
            CleanStage.AD.setIsDone(true);
            SecurityApplication.postEvent(CleanStage.AD);
        }
    };

    private CleanAdManager(Context context) {
        this.context = context.getApplicationContext();
        adLoader = CleanAdLoader.getInstance(this.context);
        SecurityApplication.getEventBus().register(eventListener);
        SecurityApplication.getEventBus().post(new CleanAdEvent());
    }


    public static CleanAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new CleanAdManager(context);
        }
        return instance;
    }

    /**
     * Example: an ad path of /foo with an emulated path of /storage/0 is checked as
     * /storage/0/foo. Ignored paths are matched against the relative path. The results are copies,
     * so the shared list is left unchanged.
     */
    public ArrayList filterAds(String emulatedPath, HashSet ignoredPaths) {
        ArrayList filteredAds = new ArrayList();
        for (CleanAdBean ad: (ArrayList<CleanAdBean>) adList)
        {
            if (!ignoredPaths.contains(ad.getPath())) {
                String path = emulatedPath + ad.getPath();
                    if (FileChecker.exists(path)) {
                        CleanAdBean cleanAdBean = ad.copyBean();
                        cleanAdBean.setPath(path);
                        filteredAds.add(cleanAdBean);
                    }
            }
        }
        return filteredAds;
    }

    public void refreshAds() {
        if (adLoader.needsUpdate()) {
            // The stage is marked not done before reloading, so isAllDone stays false until the
            // list is refilled.
            CleanStage.AD.setIsDone(false);
            HandlerThread t = new HandlerThread("UpdateCleanAd");
            t.start();
            Handler h = new Handler(t.getLooper());
            h.post(
                    new Runnable() {
                        public void run() {
                            adList.clear();
                            adList.addAll(adLoader.loadAds());
                            CleanStage.AD.setIsDone(true);
                            SecurityApplication.postEvent(CleanStage.AD);
                        }
                    }
            );
        }

    }
}
