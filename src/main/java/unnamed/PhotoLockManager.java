/*
 * Keeps two in-memory lists of IntruderRecord: unlocked photos in the hidden directory and locked
 * photos in the public Pictures directory, both stored through the SkuDao repository. Each sync,
 * at most once per two-second throttle window, either rebuilds an empty list from the files on
 * disk or prunes records whose files are gone, posting a refresh event when the list changes.
 * lockAll moves hidden photos to the public directory, adds them to MediaStore and moves their
 * records to the locked list; unlockAll deletes both directories and every record. One shared
 * instance holds the application context.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elrevex.security.application.SecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoLockManager {

    private static PhotoLockManager instance;

    /**
     * Records for photos already moved to the public directory.
     */
    private List<IntruderRecord> lockedItems = new ArrayList<IntruderRecord>();
    /**
     * Records for photos still in the hidden directory, including newly added ones.
     */
    private List<IntruderRecord> unlockedItems = new ArrayList<IntruderRecord>();

    /**
     * Each list has its own 2000 ms throttle, so frequent sync calls mostly do nothing.
     */
    private Throttle lockedRefreshThrottle = new Throttle(2000);
    private Throttle unlockedRefreshThrottle = new Throttle(2000);

    private Context context;

    private SkuDao repository;

    /**
     * Set inside the worker task; a refresh call seen while its flag is set returns without
     * queueing a second task.
     */
    private boolean syncingLocked = false;
    private boolean syncingUnlocked = false;

    private PhotoLockManager(Context context) {
        this.context = context.getApplicationContext();
        initRepository();
    }

    /**
     * A new list holding the same records, so callers can change the list without touching this
     * manager's state.
     */
    private List<IntruderRecord> copyOf(List<IntruderRecord> src) {
        List<IntruderRecord> dst = new ArrayList<IntruderRecord>();
        dst.addAll(src);
        return dst;
    }

    public static PhotoLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLockManager(context);
        }
        return instance;
    }

    /**
     * Removing through the iterator allows deletion during the loop; each missing file's record is
     * also deleted from the repository. Returns true if any record was removed.
     */
    private boolean removeMissingItems(List<IntruderRecord> items) {
        Iterator<IntruderRecord> it = items.iterator();
        boolean isChanged = false;
        while (it.hasNext()) {
            IntruderRecord item = it.next();
            if (!FileChecker.exists(item.getPath())) {
                repository.delete(item);
                it.remove();
                isChanged = true;
            }
        }
        return isChanged;
    }

    private void initRepository() {
        repository = AppComponents.getInstance().getAppStore().getSkuDao();
    }

    /**
     * An empty list is rebuilt from the public photos, so only the first successful sync reads the
     * directory; later ones only prune.
     */
    private synchronized void syncLockedItems() {

        if (lockedRefreshThrottle.isElapsed()) {
            if (!lockedItems.isEmpty()) {
                boolean isChanged = removeMissingItems(lockedItems);
                if (isChanged) {
                    SecurityApplication.postEvent(new RefreshLockEvent());
                }
            } else {
                List<File> files = AntiPeepFiles.listPublicPhotos();
                IntruderRecord item = null;
                for (File file : files) {
                    item = new IntruderRecord();
                    item.setLocked(true);
                    item.setTime(file.lastModified());
                    item.setPath(file.getPath());
                    lockedItems.add(item);
                }

                if (!lockedItems.isEmpty()) {
                    SecurityApplication.postEvent(new RefreshLockEvent());
                }

                // Runs even when no files were found, saving an empty list.
                repository.saveAll(lockedItems);
            }
        }

    }

    /**
     * Same pattern as the locked sync, but over the hidden directory and with
     * RefreshIntruderEvent.
     */
    private synchronized void syncUnlockedItems() {

        if (unlockedRefreshThrottle.isElapsed()) {

            if (!unlockedItems.isEmpty()) {
                boolean isChanged = removeMissingItems(unlockedItems);
                if (isChanged) {
                    SecurityApplication.postEvent(new RefreshIntruderEvent());
                }
            } else {
                List<File> files = AntiPeepFiles.listAntiPeepPhotos();
                for (File file : files) {
                    IntruderRecord item = new IntruderRecord();
                    item.setLocked(false);
                    item.setTime(file.lastModified());
                    item.setPath(file.getPath());
                    unlockedItems.add(item);
                }
                if (!unlockedItems.isEmpty()) {
                    SecurityApplication.postEvent(new RefreshIntruderEvent());
                }
                repository.saveAll(unlockedItems);
            }
        }
    }

    /**
     * Turns every unlocked record into a locked one pointing at the public directory, then
     * registers each file with MediaStore. It needs the files already moved, since the new
     * timestamps are read from the public copies. A failed bulkInsert is only printed, and the
     * records stay changed.
     */
    private void insertIntoMediaStore() {
        String publicDir = AntiPeepFiles.getPublicDirectory();
        if (null == publicDir) {
            return;
        }
        // One slot per unlocked record, filled at the record's own list position.
        ContentValues[] data = new ContentValues[unlockedItems.size()];
        for (IntruderRecord item : unlockedItems) {
            item.setLocked(true);
            // Example: the hidden directory plus "/12345.jpg" becomes the public directory plus
            // "/12345.jpg".
            item.setPath(publicDir + File.separator + FileChecker.getFileName(item.getPath()));
            item.setTime(new File(item.getPath()).lastModified());
            ContentValues value = new ContentValues(3);
            value.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, FileChecker.getFileName(item.getPath()));
            value.put(MediaStore.Images.ImageColumns.DATA, item.getPath());
            value.put("mime_type", "image/jpeg");
            data[unlockedItems.indexOf(item)] = value;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.bulkInsert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized File newPhotoFile() {
        return AntiPeepFiles.createPhotoFile();
    }

    /**
     * An empty or null source is stored as "default"; the record goes to the repository and then
     * the unlocked list, without the throttle.
     */
    public void addPhoto(File output, String from) {
        IntruderRecord item = new IntruderRecord();
        item.setSource(TextUtils.isEmpty(from) ? "default" : from);
        item.setTime(output.lastModified());
        item.setPath(output.getPath());
        repository.insert(item);
        unlockedItems.add(item);

        SecurityApplication.postEvent(new RefreshIntruderEvent());

        StatisticsReporter.reportLegacyDefault("lock_pic_take");
    }

    /**
     * The record's locked flag decides which list loses it and which refresh event is posted.
     */
    public void removeItem(IntruderRecord item) {
        repository.delete(item);
        FileChecker.delete(item.getPath());
        if (item.isLocked()) {
            lockedItems.remove(item);
            SecurityApplication.postEvent(new RefreshLockEvent());
        } else {
            unlockedItems.remove(item);
            SecurityApplication.postEvent(new RefreshIntruderEvent());
        }
    }

    /**
     * Locked records come first, then unlocked.
     */
    public synchronized List<IntruderRecord> getAllItems() {
        List<IntruderRecord> allItems = new ArrayList<IntruderRecord>();
        allItems.addAll(lockedItems);
        allItems.addAll(unlockedItems);
        return allItems;
    }

    /**
     * Syncs both lists in order, then posts AppLockerEvent on the bus once the worker finishes.
     */
    public void refreshLockedAsync() {

        if (syncingLocked) {
            return;
        }

        SecurityApplication.postToWorker(new Runnable() {

            @Override
            public void run() {
                syncingLocked = true;
                syncLockedItems();

                syncUnlockedItems();

                SecurityApplication.getEventBus().post(new AppLockerEvent());

                syncingLocked = false;
            }
        });

    }

    /**
     * Syncs only the unlocked list, then posts RefreshUnlockedEvent.
     */
    public void refreshUnlockedAsync() {

        if (syncingUnlocked) {
            return;
        }

        SecurityApplication.postToWorker(new Runnable() {

            @Override
            public void run() {
                syncingUnlocked = true;
                syncUnlockedItems();

                SecurityApplication.getEventBus().post(new RefreshUnlockedEvent());

                syncingUnlocked = false;
            }
        });

    }

    public synchronized List<IntruderRecord> getUnlockedItems() {
        return copyOf(unlockedItems);
    }

    /**
     * Runs the sync on the calling thread while holding the manager's lock, then returns a
     * snapshot.
     */
    public synchronized List<IntruderRecord> refreshUnlockedItems() {
        syncUnlockedItems();
        return copyOf(unlockedItems);
    }

    /**
     * Order matters: files are moved first, then records are rewritten to their public paths, then
     * updateAll saves those paths before the records move to the locked list. With no unlocked
     * records nothing happens.
     */
    public synchronized void lockAll() {
        if (unlockedItems.isEmpty()) {
            return;
        }
        AntiPeepFiles.moveToPublicDirectory();
        insertIntoMediaStore();
        repository.updateAll(unlockedItems);
        lockedItems.addAll(unlockedItems);
        SecurityApplication.postEvent(new RefreshLockEvent());
        unlockedItems.clear();
        SecurityApplication.postEvent(new RefreshIntruderEvent());
    }

    /**
     * Deletes both directories and every stored record, then empties both lists, posting one
     * refresh event per list.
     */
    public void unlockAll() {
        AntiPeepFiles.clearAntiPeepDirectory();
        repository.deleteAll();
        lockedItems.clear();
        SecurityApplication.postEvent(new RefreshLockEvent());
        unlockedItems.clear();
        SecurityApplication.postEvent(new RefreshIntruderEvent());
    }

}
