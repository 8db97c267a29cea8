/*
 * The whole collection is one JSON array under the key "items". Each change reads the full list,
 * edits it and writes it back, and the synchronized methods keep these steps from interleaving
 * within the process. Items match on type plus id, the imageId for a GIF and the code for an
 * emoji. load wraps the list for the keyboard.
 */
package com.ixdetec.bqmmsdk.ui.recommend;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdetec.bqmmsdk.packages.EmojiManager;
import com.valnezo.store.data.api.model.CollectionContent;
import com.valnezo.store.data.api.model.EmojiData;
import com.valnezo.store.data.api.model.GifData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's collection of stickers and GIFs, newest first, kept in the preferences file
 * "bqmm_collection"; an item is known by its emoji code or GIF id.
 */
public class CollectionEntries {
    /** A cell of the collection keyboard: an item, or the settings button. */
    public static class Entry {
        /**
         * Null for the settings cell.
         */
        public CollectionContent content;
        public boolean isSettingButton;
    }

    /** The keyboard's cells: the settings button, then the collection. */
    public static ArrayList<Entry> load() {
        ArrayList<Entry> entries = new ArrayList<>();
        Entry settings = new Entry();
        settings.isSettingButton = true;
        // The settings cell comes first, so the keyboard has a cell even when the collection is
        // empty.
        entries.add(settings);
        for (CollectionContent content : items()) {
            Entry entry = new Entry();
            entry.content = content;
            entries.add(entry);
        }
        return entries;
    }

    public static synchronized List<CollectionContent> items() {
        List<CollectionContent> items = new ArrayList<>();
        // No saved value means an empty collection.
        String saved = prefs().getString("items", null);
        if (saved != null) {
            for (JsonElement e : JsonParser.parseString(saved).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                // Each element is a type plus its data. "gif" reads the data as GifData, and any
                // other type reads it as EmojiData.
                String type = item.get("type").getAsString();
                items.add(new CollectionContent(type, new Gson().fromJson(item.get("data"),
                        "gif".equals(type) ? GifData.class : EmojiData.class)));
            }
        }
        return items;
    }

    public static synchronized boolean contains(String type, String id) {
        return indexOf(items(), type, id) >= 0;
    }

    /** Adds the item first; false when it is collected already. */
    public static synchronized boolean add(CollectionContent content, String id) {
        // Read fresh under the lock, so the duplicate check and the insert see the same list.
        List<CollectionContent> items = items();
        if (indexOf(items, content.type, id) >= 0) {
            return false;
        }
        // Inserting at index 0 keeps the newest item first.
        items.add(0, content);
        save(items);
        return true;
    }

    /** false when it is not collected. */
    public static synchronized boolean remove(String type, String id) {
        List<CollectionContent> items = items();
        int index = indexOf(items, type, id);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        save(items);
        return true;
    }

    public static synchronized void clear() {
        // Stores an empty array rather than removing the key, so items() then parses it to an
        // empty list.
        save(new ArrayList<>());
    }

    private static int indexOf(List<CollectionContent> items, String type, String id) {
        for (int i = 0; i < items.size(); i++) {
            CollectionContent c = items.get(i);
            // The type must match as well, so a GIF and an emoji with the same id stay separate.
            // The casts rely on items() having picked the data class from the type.
            if (c.type.equals(type) && id.equals("gif".equals(type) ? ((GifData) c.data).imageId : ((EmojiData) c.data).code)) {
                return i;
            }
        }
        return -1;
    }

    private static void save(List<CollectionContent> items) {
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next items() already sees the edit.
        prefs().edit().putString("items", new Gson().toJson(items)).apply();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return EmojiManager.getInstance().getContext().getSharedPreferences("bqmm_collection", 0);
    }
}
