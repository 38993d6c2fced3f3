/*
 * Holds one catalogue wallpaper's id, thumbnail URL and video URL as fixed values; only the two
 * URLs have getters.
 */
package com.Ralmevia.animales;

public class WallpaperItem {
    private final int id;
    private final String img;
    private final String link;

    public WallpaperItem(int id, String img, String link) {
        this.id = id;
        this.img = img;
        this.link = link;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
