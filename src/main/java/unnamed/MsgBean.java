/*
 * Message record that carries both its identity (an id and one of the TYPE_ codes, fixed at
 * construction) and the targeting conditions MsgFilterChain reads through MsgConditions, along
 * with env and scene codes that MsgConsultant reads. List conditions start empty, TriState
 * conditions start EMPTY and range conditions start null, and every shown filter treats those
 * starting values as no restriction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MsgBean implements MsgConditions {
    private final long id;

    private final int type;

    /**
     * Codes passed by the typed subclasses: Notify 1, Dialog 2, Unread 3, ResChange 4, Publicity
     * 5.
     */
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_DIALOG = 2;
    public static final int TYPE_UNREAD = 3;
    public static final int TYPE_RESCHANGE = 4;
    public static final int TYPE_PUBLICITY = 5;

    /**
     * These four lists belong to the bean: their setters copy entries into them, so they are never
     * null, and passing null to a setter keeps the current contents.
     */
    private List versionList = new ArrayList();
    private List blackList = new ArrayList();
    private List whiteList = new ArrayList();
    private List abTestList = new ArrayList();
    /**
     * Unlike the four lists above, countries and channel take the caller's list by reference:
     * later changes to that list show through, and null is stored as null.
     */
    private List countries = new ArrayList();
    private List channel = new ArrayList();
    /**
     * Digit codes matched with contains by MsgConsultant: "1" holds the message while the screen
     * is off, and "3" holds it while no network is available.
     */
    private String env;
    /**
     * A null range means no limit on memory or storage.
     */
    private LongRange memory;
    private LongRange storage;
    private IntRange electricity;
    private IntRange game;
    private IntRange unPreInstallApps;
    private IntRange preInstallApps;
    private IntRange image;
    private IntRange dupImage;
    /**
     * EMPTY means the message does not care about this state.
     */
    private TriState root = TriState.EMPTY;
    private TriState notifyToggle = TriState.EMPTY;
    private TriState floatWindow = TriState.EMPTY;
    private TriState appLock = TriState.EMPTY;
    private TriState buyType = TriState.EMPTY;
    /**
     * Digit codes matched with contains by MsgConsultant: "1" needs the home screen in front, "2"
     * needs the page named by sceneParam, and "3" needs the package named by sceneParam in front.
     */
    private String sceneType;
    /**
     * One value serves both scenes, so with sceneType "23" the same string must match both the
     * current page and the front package.
     */
    private String sceneParam;

    /**
     * Package-private, so only code in this package, such as the typed subclasses, can create a
     * bean.
     */
    MsgBean(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * VersionFilter compares entries with the version code turned into a string, so an entry must
     * be the string "120", not an Integer, to match code 120.
     */
    public void setVersions(List list) {
        if (list != null) {
            versionList.clear();
            versionList.addAll(list);
        }
    }

    public void setRoot(TriState state) {
        this.root = state;
    }

    public void setElectricity(IntRange range) {
        this.electricity = range;
    }

    public void setMemory(LongRange range) {
        this.memory = range;
    }

    public long getId() {
        return id;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setBlackList(List list) {
        if (list != null) {
            blackList.clear();
            blackList.addAll(list);
        }
    }

    public void setNotifyToggle(TriState state) {
        this.notifyToggle = state;
    }

    public void setGame(IntRange range) {
        this.game = range;
    }

    public void setStorage(LongRange range) {
        this.storage = range;
    }

    public int getType() {
        return type;
    }

    public void setSceneParam(String sceneParam) {
        this.sceneParam = sceneParam;
    }

    /**
     * WhiteListFilter passes the message only when every entry is installed.
     */
    public void setWhiteList(List list) {
        if (list != null) {
            whiteList.clear();
            whiteList.addAll(list);
        }
    }

    public void setFloatWindow(TriState state) {
        this.floatWindow = state;
    }

    public void setUnPreInstallApps(IntRange range) {
        this.unPreInstallApps = range;
    }

    /**
     * Returns the bean's own list, not a copy, so any change a caller makes alters the bean.
     */
    public List getVersions() {
        return versionList;
    }

    public void setAbTests(List list ) {
        if (list != null) {
            abTestList.clear();
            abTestList.addAll(list);
        }
    }

    public void setAppLock(TriState state) {
        this.appLock = state;
    }

    public void setPreInstallApps(IntRange range) {
        this.preInstallApps = range;
    }

    public List getBlackList() {
        return blackList;
    }

    /**
     * Entries must be upper case, because CountryFilter upper-cases the device code before
     * comparing.
     */
    public void setCountries(List list) {
        this.countries = list;
    }

    public void setBuyType(TriState type) {
        buyType = type;
    }

    public void setImage(IntRange range) {
        this.image = range;
    }

    public List getWhiteList() {
        return whiteList;
    }

    public void setChannels(List list) {
        this.channel = list;
    }

    public void setDupImage(IntRange range) {
        this.dupImage = range;
    }

    public List getCountries() {
        return countries;
    }

    public List getChannels() {
        return channel;
    }

    public LongRange getMemory() {
        return memory;
    }

    public LongRange getStorage() {
        return storage;
    }

    public TriState getRoot() {
        return root;
    }

    public TriState getNotifyToggle() {
        return notifyToggle;
    }

    public TriState getAppLock() {
        return appLock;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getSceneParam() {
        return sceneParam;
    }

    public String getEnv() {
        return env;
    }

    /**
     * Prints every condition, including those without getters; MsgConsultant logs this string for
     * each pending message.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MsgBean{");
        sb.append("mId=").append(id);
        sb.append(", mType=").append(type);
        sb.append(", mVersionList=").append(versionList);
        sb.append(", mBlackList=").append(blackList);
        sb.append(", mWhiteList=").append(whiteList);
        sb.append(", mABTestList=").append(abTestList);
        sb.append(", mCountries=").append(countries);
        sb.append(", mChannel=").append(channel);
        sb.append(", mEnv='").append(env).append('\'');
        sb.append(", mMemory=").append(memory);
        sb.append(", mStorage=").append(storage);
        sb.append(", mElectricity=").append(electricity);
        sb.append(", mGame=").append(game);
        sb.append(", mUnPreInstallApps=").append(unPreInstallApps);
        sb.append(", mPreInstallApps=").append(preInstallApps);
        sb.append(", mImage=").append(image);
        sb.append(", mDupImage=").append(dupImage);
        sb.append(", mRoot=").append(root);
        sb.append(", mNotifyToggle=").append(notifyToggle);
        sb.append(", mFloatWindow=").append(floatWindow);
        sb.append(", mAppLock=").append(appLock);
        sb.append(", mBuyType=").append(buyType);
        sb.append(", mSceneType='").append(sceneType).append('\'');
        sb.append(", mSceneParam='").append(sceneParam).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
