// Stand-in for App Indexing's sticker pack builder: keeps what is set and builds an Indexable.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores each setter's value under a fixed key; setHasSticker builds the stickers at once, and
 * build copies the map into an Indexable.
 */
public class StickerPackBuilder {

    private final Map<String, Object> valores = new HashMap<>();

    StickerPackBuilder() {
    }

    public StickerPackBuilder setName(String name) {
        valores.put("name", name);
        return this;
    }

    public StickerPackBuilder setUrl(String url) {
        valores.put("url", url);
        return this;
    }

    public StickerPackBuilder setImage(String image) {
        valores.put("image", image);
        return this;
    }

    public StickerPackBuilder setHasSticker(StickerBuilder... stickers) {
        List<Indexable> lista = new ArrayList<>();
        for (StickerBuilder sticker : stickers)
            lista.add(sticker.build());
        valores.put("hasSticker", lista);
        return this;
    }

    public Indexable build() {
        return new Indexable((String) valores.get("url"), (String) valores.get("name"), new HashMap<>(valores));
    }
}
