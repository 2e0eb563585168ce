/*
 * Playback contract: open a video from a Uri into a view, set a listener, start, pause and read
 * the current position.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

/**
 * 视频播放器接口
 */
public interface VideoPlayer {
    void openVideo(View view, Uri path);

    void setFrameVideoViewListener(com.facebook.ads.internal.view.video.support.b videoViewListener);

    void start();

    void pause();

    int getCurrentPosition();
}
