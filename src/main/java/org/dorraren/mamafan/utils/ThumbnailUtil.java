/*
 * Grabs a frame from a video file with MediaMetadataRetriever and returns null when the source
 * cannot be read or decoded. The retriever is released in every case, including after a failure.
 */
package org.dorraren.mamafan.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore.Video.Thumbnails;

import java.util.HashMap;

public class ThumbnailUtil {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String filePath, int width,
                                              int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                // From API 14 on, the overload that takes a header map is used, here with an empty
                // map.
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
            // With no time argument the retriever chooses the frame itself; any failure leaves
            // bitmap null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                // Errors from release are swallowed so that a frame already obtained is still
                // returned.
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (kind == Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
