/*
 * Background task that records played paths in a private text file and evicts the oldest when the
 * list overflows. For each path it loads the file into an access-ordered LRU map and adds the
 * path, then rewrites the file. If that add pushed out an entry, it deletes that entry's saved
 * position from "pref_player_position". The map is cleared between paths, so every path starts
 * from the file's current contents.
 */
package com.htc.videowidget.videoview.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps the 30 most recently played paths in a private file, newest first. When a new path pushes
 * one out, its entry is removed from "pref_player_position". The static lock serializes tasks across all
 * instances.
 */
public class LRUPreference extends AsyncTask<String, Void, Void> {
    private static final Object lock = new Object();
    private Context mContext = null;
    private String mFilePath = null;
    /**
     * Capacity 30; the map is refilled from the file on each path and emptied after it.
     */
    LRUCache<String, String> moviesPath = new LRUCache<String, String>(30);

    public class LRUCache<K, V> {

        private LinkedHashMap<K, V> map;
        private int maxEntries;
        /**
         * Key evicted by the most recent put, or null. doInBackground reads it after writing and
         * then resets it.
         */
        public K eldestEntry = null;

        public LRUCache(int maxEntries) {
            super();
            this.maxEntries = maxEntries;
            // The third argument true makes the map access-ordered. Re-putting an existing path
            // moves it to the newest end instead of adding an entry, so it causes no eviction.
            // Initial capacity allows for the momentary maxEntries+1 size before eviction.
            this.map = new LinkedHashMap<K, V>(maxEntries + 1, 1, true) {
                private static final long serialVersionUID = 1L;
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    boolean result;
                    // With 30 entries loaded, putting a 31st new path makes size 31, so the oldest
                    // key is removed and recorded.
                    if(size() > maxEntries){
                        result = true;
                    }
                    else{
                        result = false;
                    }
                    if(result == true){
                        eldestEntry = eldest.getKey();
                    }
                    return result ;
                }
            };
        }

        public void clear() {
            synchronized(this) {
                map.clear();
            }
        }

        /**
         * Returns a copy in iteration order, eldest first, so callers can traverse it outside the
         * lock.
         */
        public Collection<Map.Entry<K, V>> getAll() {
            synchronized(this) {
                return new ArrayList<Map.Entry<K, V>>(map.entrySet());
            }
        }

        public void put(K key, V val) {
            synchronized(this) {
                map.put(key, val);
            }
        }
    }

    public LRUPreference(Context context, String file){
        mContext = context;
        mFilePath = file;
    }

    private void removePreferenceByPath(Context context, String savePath) {
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("pref_player_position", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(savePath);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readFromFile(String fileName) {
        BufferedReader buf = null;
        // The file is newest first, so lines are pushed and then popped in reverse to rebuild the
        // LRU order.
        Stack<String> moviesPathStack = new Stack<String>();

        try {
            String str;
            buf =
                    new BufferedReader(
                            new InputStreamReader(mContext.openFileInput(fileName)));

            while ((str = buf.readLine()) != null) {
                moviesPathStack.push(str);
            }

        } catch (FileNotFoundException e) {
            // A missing file, as on first use, just leaves the cache empty.
            LOG.D("LRUPreference","LRUPreference readFromFile FileNotFoundException!");
        } catch (IOException e) {
            LOG.D("LRUPreference","LRUPreference readFromFile IOException!");
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }

                // Whatever was read so far goes into the cache, oldest entry first
                int size = moviesPathStack.size();
                for(int i = 0; i < size; i++){
                    String str = moviesPathStack.pop();
                    moviesPath.put(str, str);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void writeToFile(String fileName, String newEntry) {
        OutputStreamWriter writer = null;
        try {
            Stack<String> moviesPathStack = new Stack<String>();
            // Opening in MODE_PRIVATE truncates the file, which is why doInBackground reads it
            // before calling this.
            writer = new OutputStreamWriter(mContext.openFileOutput(fileName, Context.MODE_PRIVATE));

            if(LOG.isDebug()){
                LOG.D("LRUPreference","LRUPreference writeToFile NewEntry: " + newEntry);
            }
            moviesPath.put(newEntry, newEntry);

            // Entries come out eldest first. Pushing then popping them writes the newest path on
            // the first line.
            Collection<Map.Entry<String, String>> c = moviesPath.getAll();
            for(Map.Entry<String, String> entry: c){
                moviesPathStack.push(entry.getKey());
            }

            String str;
            int size = moviesPathStack.size();
            for(int i = 0; i < size; i++){
                str = moviesPathStack.pop();
                writer.write(str + "\n");

                if(LOG.isDebug()){
                    LOG.D("LRUPreference","LRUPreference writeToFile: " + str);
                }
            }

        } catch ( Exception e) {
            LOG.D("LRUPreference","LRUPreference writeToFile Exception!");
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected Void doInBackground(String... params) {
        LOG.D("LRUPreference","LRUPreference doInBackground.");
        synchronized(lock){
            int len = params.length;
            for(int i = 0; i < len; i++){
                String path = params[i];
                readFromFile(mFilePath);
                writeToFile(mFilePath, path);
                try{
                    if (moviesPath.eldestEntry != null) {
                        if(LOG.isDebug()){
                            LOG.D("LRUPreference","LRUPreference doInBackground: Remove Entry: " + moviesPath.eldestEntry);
                        }
                        removePreferenceByPath(mContext, moviesPath.eldestEntry);
                    }
                    // Clearing makes the next path reload from the freshly written file rather
                    // than reuse stale in-memory order.
                    moviesPath.clear();
                    moviesPath.eldestEntry = null;
                } catch(Exception e){
                    LOG.D("LRUPreference","LRUPreference doInBackground Exception!");
                }
            }
        }
        return null;
    }


}
