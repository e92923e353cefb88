// Stand-in for App Indexing's builder factory (only the sticker builders the app uses).
package com.google.firebase.appindexing.builders;

public class Indexables {

    public static StickerPackBuilder stickerPackBuilder() {
        return new StickerPackBuilder();
    }

    public static StickerBuilder stickerBuilder() {
        return new StickerBuilder();
    }
}
