// Stand-in for an App Indexing item: what the builders set, keyed by its url.
package com.google.firebase.appindexing;

import java.util.Map;

public class Indexable {

    public final String url;
    public final String name;
    public final Map<String, Object> valores;

    public Indexable(String url, String name, Map<String, Object> valores) {
        this.url = url;
        this.name = name;
        this.valores = valores;
    }
}
