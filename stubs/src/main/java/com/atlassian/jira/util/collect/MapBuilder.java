/* Stand-in for the host's MapBuilder (the host is not served by any registry): builds a map from key/value pairs. */
package com.atlassian.jira.util.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {
    }

    public static <K, V> Map<K, V> build(K key1, V value1, K key2, V value2) {
        Map<K, V> map = new LinkedHashMap<K, V>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    public static <K, V> Map<K, V> build(K key1, V value1, K key2, V value2, K key3, V value3, K key4, V value4) {
        Map<K, V> map = build(key1, value1, key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
        return map;
    }
}
