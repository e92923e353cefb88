// Stand-in for Firebase App Indexing (no Gboard to feed): keeps the indexed items by url
// (indexados, readable by tests); update and remove succeed at once.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {

    public static final Map<String, Indexable> indexados = Collections.synchronizedMap(new LinkedHashMap<String, Indexable>());

    private static final FirebaseAppIndex instance = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables)
            indexados.put(indexable.url, indexable);
        return Tasks.forResult(null);
    }

    public Task<Void> remove(String... urls) {
        for (String url : urls)
            indexados.remove(url);
        return Tasks.forResult(null);
    }
}
