/* Stand-in for the host's TransactionCallback (the host is not served by any registry): the member the plug-in implements. */
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {

    T doInTransaction();
}
