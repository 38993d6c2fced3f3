/*
 * Copies the video at link into file on a background thread in 8 KB chunks and reports success
 * only if end of stream was reached without a cancel. On the UI thread, a successful copy
 * dismisses the progress dialog, points the VideoView at the file, starts playback and marks the
 * session as loaded.
 */
package com.Ralmevia.animales;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.VideoView;

import com.Ralmevia.animales.SplashActivity.SessionState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads the wallpaper's video into a file behind the progress dialog, then plays it. */
public class VideoLoadTask extends AsyncTask<Object, Void, Boolean> {
    private final String link;
    private final File file;
    private final Dialog progressDialog;
    private final VideoView videoView;

    public VideoLoadTask(String link, File file, Dialog progressDialog, VideoView videoView) {
        this.link = link;
        this.file = file;
        this.progressDialog = progressDialog;
        this.videoView = videoView;
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        try (InputStream in = new URL(link).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Cancellation is checked before each read, so a cancelled task stops within one
            // 8192-byte chunk.
            for (int read; !isCancelled() && (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return !isCancelled();
        } catch (IOException e) {
            // A connection or write error also yields false and can leave a partly written file
            // behind.
            return false;
        }
    }

    /** Unloaded, the progress dialog stays, and its exit button leaves. */
    @Override
    protected void onPostExecute(Boolean downloaded) {
        if (downloaded) {
            progressDialog.dismiss();
            videoView.setVideoPath(file.getPath());
            videoView.start();
            SessionState.setLoaded(true);
        }
    }
}
