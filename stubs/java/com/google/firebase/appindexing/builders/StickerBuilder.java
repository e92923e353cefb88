// Stand-in for App Indexing's sticker builder: keeps what is set and builds an Indexable.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores each setter's value under a fixed key; setIsPartOf builds the pack at once, and build
 * copies the map into an Indexable.
 */
public class StickerBuilder {

    private final Map<String, Object> valores = new HashMap<>();

    StickerBuilder() {
    }

    public StickerBuilder setName(String name) {
        valores.put("name", name);
        return this;
    }

    public StickerBuilder setUrl(String url) {
        valores.put("url", url);
        return this;
    }

    public StickerBuilder setImage(String image) {
        valores.put("image", image);
        return this;
    }

    public StickerBuilder setDescription(String description) {
        valores.put("description", description);
        return this;
    }

    public StickerBuilder setKeywords(String... keywords) {
        valores.put("keywords", Arrays.asList(keywords));
        return this;
    }

    public StickerBuilder setIsPartOf(StickerPackBuilder pack) {
        valores.put("isPartOf", pack.build());
        return this;
    }

    public Indexable build() {
        return new Indexable((String) valores.get("url"), (String) valores.get("name"), new HashMap<>(valores));
    }
}
