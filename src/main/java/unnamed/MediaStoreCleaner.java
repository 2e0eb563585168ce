/*
 * Deletes files from the MediaStore index through one lazily created singleton bound to the
 * application context. getContentUri picks the external content URI for each file category, and
 * deleteFiles sends a single batch of deletes matched on the _data column. The StartStopController
 * callbacks onPrepare and onBegin do nothing, while onStop reloads the set of storage directories.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.elrevex.security.application.SecurityApplication;
import com.elrevex.security.function.clean.file.FileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@TargetApi(11)
public class MediaStoreCleaner extends StartStopController {
    private static MediaStoreCleaner instance;

    private static final String[] MIME_TYPES = {
            "text/plain",
            "application/pdf",
            "application/msword",
            "application/vnd.ms-excel"
    };

    private Context context;
    private ContentResolver resolver;
    private Set fileSet;

    /**
     * DOCUMENT and COMPRESSION both use the generic Files table. Any other FileType leaves the URI
     * null, as does an exception or Error thrown while resolving it, and deleteFiles then does
     * nothing.
     */
    private Uri getContentUri(FileType type) {
        Uri contentUri = null;

        try {
            switch (type) {
                case DOCUMENT:
                case COMPRESSION:
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
                case MUSIC:
                    contentUri = MediaStore.Audio.Media.getContentUri("external");
                    break;
                case VIDEO:
                    contentUri = MediaStore.Video.Media.getContentUri("external");
                    break;
                case IMAGE:
                    contentUri = MediaStore.Images.Media.getContentUri("external");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return contentUri;
    }


    /**
     * Synchronized so concurrent first calls create just one instance. context and resolver are
     * set right after construction, before the instance is returned.
     */
    public static synchronized MediaStoreCleaner getInstance() {
        if (instance == null) {
            instance = new MediaStoreCleaner();
            instance.context = SecurityApplication.getAppContext();
            instance.resolver = instance.context.getContentResolver();
        }
        return instance;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStop() {
        // Reloads the storage directory set each time the controller stops.
        fileSet = FileSetHelper.getStorageDirs(this.context);
    }

    public void deleteFiles(FileType type, List paths) {
        Uri contentUri = getContentUri(type);
        // Returns silently for an unsupported type, a null list or an empty list, so no empty
        // batch is ever sent.
        if (contentUri == null || paths == null || paths.size() == 0)
            return;

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contentUri);
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();

        // One builder is reused. Each build() takes a snapshot of the current selection, so every
        // operation deletes only its own path. Items in paths must be Strings or the cast fails.
        for (Object path:paths) {
            builder.withSelection("_data=?", new String[]{(String) path});
            opList.add(builder.build());
        }

        try {
            // The whole batch goes to the provider authority of the chosen URI. A failure is only
            // printed, and the caller gets no signal of which rows were deleted.
            this.resolver.applyBatch(contentUri.getAuthority(), opList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBegin() {

    }
}
