package unnamed;

import com.elrevex.security.application.SecurityApplication;

/**
 * Gives the lock-screen skin of the current app theme; the "simple" theme has no cell animation.
 */
public class SkinManager {
    private static SkinManager instance;
    private LockerSkin skin;
    private String skinName;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    private SkinManager() {
    }

    public synchronized LockerSkin getSkin() {
        String name = AppComponents.getInstance().getSettings().getAppTheme();
        if (skin == null || (name != null && !name.equals(skinName))) {
            skinName = name;
            skin = new LockerSkin(SecurityApplication.getAppContext().getResources(),
                    !"com.elrevex.security.internal.simple".equals(name));
        }
        return skin;
    }
}
