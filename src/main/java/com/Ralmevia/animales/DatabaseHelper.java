/*
 * Creates and fills the app's SQLite database with three tables: wallpapers, one subscription row
 * and one coin row. insertWallpapers reads the catalogue from a raw resource line by line and
 * prefixes each row's two file names with the content server address from a string resource. The
 * subscription and coin rows both use id 0, which updateCoins targets. updateWallpaperState
 * instead matches wallpaper rows by the session's current link.
 */
package com.Ralmevia.animales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Ralmevia.animales.SplashActivity.SessionState;
import com.Wallpapers.America.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table wallpaper(id_wall integer primary key, img text, link text, name_category text, state integer)");
        db.execSQL("create table suscripcion(id_sus integer primary key, state integer)");
        db.execSQL("create table monedas(id_moneda integer primary key, cantidad integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The catalogue (res/raw/catalogo: thumbnail, video, category, state), its files on the content server. */
    public void insertWallpapers() {
        String server = context.getString(R.string.servidor_contenido);
        SQLiteDatabase db = getWritableDatabase();
        try (BufferedReader catalogue = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.catalogo)))) {
            String line;
            // Row ids count catalogue lines from 0, so the first line becomes id_wall 0; a second
            // run hits the primary key.
            for (int id = 0; (line = catalogue.readLine()) != null; id++) {
                // Fields are split on plain commas, so a line such as "a.jpg,a.mp4,Playas,1"
                // becomes img server+"a.jpg", link server+"a.mp4" and state 1; field 3 must parse
                // as an integer.
                String[] fields = line.split(",");
                db.execSQL("insert into wallpaper values (?, ?, ?, ?, ?)",
                        new Object[]{id, server + fields[0], server + fields[1], fields[2], Integer.parseInt(fields[3])});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void insertSubscription() {
        // Inserts id 0 with state 0, so a second call fails on the primary key.
        getWritableDatabase().execSQL("insert into suscripcion values (0, 0)");
    }

    public void insertCoins() {
        getWritableDatabase().execSQL("insert into monedas values (0, 0)");
    }

    public void updateCoins(int coins) {
        getWritableDatabase().execSQL("update monedas set cantidad = ? where id_moneda = 0", new Object[]{coins});
    }

    /** The state of the wallpaper being previewed (1: unlocked). */
    public void updateWallpaperState(int state) {
        // Every row whose link equals the session link is updated; with no link set, the
        // comparison with null matches no row.
        getWritableDatabase().execSQL("update wallpaper set state = ? where link = ?",
                new Object[]{state, SessionState.getLink()});
    }
}
