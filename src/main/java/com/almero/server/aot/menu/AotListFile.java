package com.almero.server.aot.menu;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The saved order of the always-on-top menu: a private file of the app (e.g. "AotMenu") that maps
 * each item id to its position.
 */
public class AotListFile {
    static final String TAG = "AotListFile";

    final Context mContext;
    final String mName;

    public AotListFile(Context context, String name) {
        mContext = context;
        mName = name;
    }

    /** The saved ids and positions, or null when nothing is saved. */
    private Properties load() {
        Properties list = new Properties();
        try (InputStream in = mContext.openFileInput(mName)) {
            list.load(in);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to read " + mName, e);
            return null;
        }
        return list.isEmpty() ? null : list;
    }

    /** Replaces the saved order with these ids and positions. */
    public void saveListIndex(HashMap<String, Integer> order) {
        Properties list = new Properties();
        for (Map.Entry<String, Integer> e : order.entrySet()) {
            list.setProperty(e.getKey(), e.getValue().toString());
        }
        try (OutputStream out = mContext.openFileOutput(mName, Context.MODE_PRIVATE)) {
            list.store(out, null);
        } catch (IOException e) {
            Log.w(TAG, "Unable to write " + mName, e);
        }
    }

    /**
     * Puts each saved id that known holds into tags at its position, for positions below count.
     * False when nothing is saved.
     */
    public boolean loadListIndex(String[] tags, int count, HashMap<String, Integer> known) {
        Properties list = load();
        if (list == null) {
            return false;
        }
        for (String id : list.stringPropertyNames()) {
            int index = Integer.parseInt(list.getProperty(id));
            if (index >= 0 && index < count && known.containsKey(id)) {
                tags[index] = id;
            }
        }
        return true;
    }

    /** Fills order with position to id. False when nothing is saved. */
    public boolean loadListIndex(HashMap<Integer, String> order) {
        Properties list = load();
        if (list == null) {
            return false;
        }
        for (String id : list.stringPropertyNames()) {
            order.put(Integer.valueOf(list.getProperty(id)), id);
        }
        return true;
    }

    /**
     * Fills order with id to position (byId tells this form from the one keyed by position).
     * False when nothing is saved.
     */
    public boolean loadListIndex(HashMap<String, Integer> order, boolean byId) {
        Properties list = load();
        if (list == null) {
            return false;
        }
        for (String id : list.stringPropertyNames()) {
            order.put(id, Integer.valueOf(list.getProperty(id)));
        }
        return true;
    }
}
