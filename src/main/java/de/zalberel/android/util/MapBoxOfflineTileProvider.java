package de.zalberel.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Serves map tiles from an MBTiles file, an SQLite database with a metadata table (name, value)
 * and a tiles table (zoom_level, tile_column, tile_row, tile_data). Rows count from the south
 * (TMS), so they are flipped against the map's y.
 */
public class MapBoxOfflineTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final SQLiteDatabase mDatabase;
    private final int mMinimumZoom;
    private final int mMaximumZoom;
    private final LatLngBounds mBounds;

    /**
     * Opens the file read-only. Throws if it is not a readable MBTiles database.
     */
    public MapBoxOfflineTileProvider(File file) {
        mDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String minZoom = getMetadata("minzoom");
        String maxZoom = getMetadata("maxzoom");
        mMinimumZoom = minZoom != null ? Integer.parseInt(minZoom.trim()) : queryZoom("MIN");
        mMaximumZoom = maxZoom != null ? Integer.parseInt(maxZoom.trim()) : queryZoom("MAX");
        mBounds = parseBounds(getMetadata("bounds"));
    }

    public int getMinimumZoom() {
        return mMinimumZoom;
    }

    public int getMaximumZoom() {
        return mMaximumZoom;
    }

    /**
     * @return the area the file covers, or null if its metadata has no bounds
     */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        int row = (1 << zoom) - 1 - y;
        Cursor cursor = mDatabase.rawQuery(
                "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(row)});
        try {
            if (cursor.moveToFirst()) {
                return new Tile(TILE_SIZE, TILE_SIZE, cursor.getBlob(0));
            }
        } finally {
            cursor.close();
        }
        return NO_TILE;
    }

    private String getMetadata(String name) {
        Cursor cursor = mDatabase.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * aggregate is the fixed literal MIN or MAX, never user input.
     */
    private int queryZoom(String aggregate) {
        Cursor cursor = mDatabase.rawQuery("SELECT " + aggregate + "(zoom_level) FROM tiles", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * MBTiles bounds are "west,south,east,north" in degrees.
     */
    private static LatLngBounds parseBounds(String bounds) {
        if (bounds == null) {
            return null;
        }
        String[] parts = bounds.split(",");
        if (parts.length != 4) {
            return null;
        }
        double west = Double.parseDouble(parts[0].trim());
        double south = Double.parseDouble(parts[1].trim());
        double east = Double.parseDouble(parts[2].trim());
        double north = Double.parseDouble(parts[3].trim());
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
