/*
 * Plays the session's chosen link as a looping video on the live wallpaper's surface. The service
 * only hands out a MovieEngine for each wallpaper instance. Each engine creates its MediaPlayer
 * when the surface appears and prepares it asynchronously. It then starts or pauses the player as
 * visibility changes, and releases it when the surface is destroyed. The prepared flag is shared
 * between the prepare callback and the visibility handler, so start and pause are never called on
 * a player that is still preparing.
 */
package com.Ralmevia;

import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.Ralmevia.animales.SplashActivity.SessionState;

import java.io.IOException;

/** The live wallpaper: plays the chosen link (a URL or a content URI) in a loop on the wallpaper's surface. */
public class MovieLiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MovieEngine();
    }

    class MovieEngine extends Engine {
        private MediaPlayer player;
        private boolean prepared;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The link is read only here, so a link chosen later takes effect only when the next
            // surface is created.
            if (SessionState.getLink() == null) {
                return; // nothing chosen in this process yet
            }
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            player.setOnPreparedListener(mediaPlayer -> {
                prepared = true;
                // Visibility may have been reported while preparation was still running, and
                // onVisibilityChanged ignored it because prepared was false, so playback starts
                // here in that case.
                if (isVisible()) {
                    mediaPlayer.start();
                }
            });
            try {
                player.setDataSource(MovieLiveWallpaperService.this, Uri.parse(SessionState.getLink()));
                player.prepareAsync();
            } catch (IOException e) {
                releasePlayer();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null && prepared) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releasePlayer();
            super.onSurfaceDestroyed(holder);
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
                prepared = false;
            }
        }
    }
}
