/*
 * Records that a wiki page, given by referer page id, mentions an issue key; both columns are
 * indexed.
 */
package com.velvovan.simplewiki.model.mentions;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;

public interface IssueMention extends Entity {

    @NotNull
    @Indexed
    public String getIssueKey();

    @Indexed
    public int getRefererPageId();

}
