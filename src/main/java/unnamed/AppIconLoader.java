package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads installed apps' icons off the main thread and keeps them while any registered screen
 * uses them; when the last one unregisters the icons are dropped.
 */
public class AppIconLoader {
    private static AppIconLoader instance;

    private final Context context;
    private final Map<String, Drawable> icons = new HashMap<String, Drawable>();
    private final Set<Object> owners = new HashSet<Object>();
    /** The package each view waits for; a late icon of another package is not set. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppIconLoader(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppIconLoader(context.getApplicationContext());
        }
    }

    public static AppIconLoader getInstance() {
        return instance;
    }

    public synchronized void register(Object owner) {
        owners.add(owner);
    }

    public synchronized void unregister(Object owner) {
        owners.remove(owner);
        if (owners.isEmpty()) {
            icons.clear();
        }
    }

    public void loadAppIcon(final String packageName, final ImageView view) {
        Drawable icon;
        synchronized (this) {
            icon = icons.get(packageName);
            pending.put(view, packageName);
        }
        if (icon != null) {
            view.setImageDrawable(icon);
            return;
        }
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable loaded;
                try {
                    loaded = context.getPackageManager().getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    loaded = context.getPackageManager().getDefaultActivityIcon();
                }
                final Drawable result = loaded;
                synchronized (AppIconLoader.this) {
                    if (!owners.isEmpty()) {
                        icons.put(packageName, result);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AppIconLoader.this) {
                            if (!packageName.equals(pending.get(view))) {
                                return;
                            }
                            pending.remove(view);
                        }
                        view.setImageDrawable(result);
                    }
                });
            }
        });
    }
}
