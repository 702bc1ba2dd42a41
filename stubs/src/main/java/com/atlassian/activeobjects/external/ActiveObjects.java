/* Stand-in for the host's ActiveObjects (the host is not served by any registry): only the members the plug-in calls. */
package com.atlassian.activeobjects.external;

import com.atlassian.sal.api.transaction.TransactionCallback;

import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {

    <T extends RawEntity<K>, K> T get(Class<T> type, K key);

    <T extends RawEntity<?>> T create(Class<T> type, Map<String, Object> params);

    <T extends RawEntity<?>> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<?>> T[] find(Class<T> type);

    <T extends RawEntity<?>> T[] find(Class<T> type, String criteria, Object... parameters);

    <T extends RawEntity<?>> T[] find(Class<T> type, Query query);

    <K> int count(Class<? extends RawEntity<K>> type, Query query);

    void delete(RawEntity<?>... entities);

    <T> T executeInTransaction(TransactionCallback<T> callback);
}
