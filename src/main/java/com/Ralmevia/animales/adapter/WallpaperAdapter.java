/*
 * Shows a list of wallpapers with one thumbnail per row, each row inflated from item_wallpaper.
 * Binding sends thumbnail taps to the listener given to setOnClickListener. Each bind also starts
 * a new thread that downloads the image URL, decodes it and posts the bitmap to the ImageView on
 * the UI thread. If the download fails, the ImageView keeps whatever it showed before.
 */
package com.Ralmevia.animales.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Ralmevia.animales.WallpaperItem;
import com.Wallpapers.America.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    private final List<WallpaperItem> wallpapers;
    private final LayoutInflater inflater;
    private View.OnClickListener listener;

    public WallpaperAdapter(Context context, List<WallpaperItem> wallpapers, LayoutInflater inflater) {
        this.wallpapers = wallpapers;
        this.inflater = inflater;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageView thumbnail = holder.thumbnail;
        // The listener is looked up when the tap happens, not at bind time, so a listener set
        // after binding still takes effect.
        thumbnail.setOnClickListener(v -> listener.onClick(v));
        String img = wallpapers.get(position).getImg();
        new Thread(() -> {
            try (InputStream in = new URL(img).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // setImageBitmap has to run on the UI thread, hence the post; a stream that cannot
                // be decoded gives a null bitmap, which is set as it is.
                thumbnail.post(() -> thumbnail.setImageBitmap(bitmap));
            } catch (IOException e) {
                // no thumbnail: the item stays empty
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
