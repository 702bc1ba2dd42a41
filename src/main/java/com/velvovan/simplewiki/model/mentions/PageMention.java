/*
 * Records that a page id is mentioned by an issue key or by another page; neither referer column
 * is @NotNull.
 */
package com.velvovan.simplewiki.model.mentions;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;

public interface PageMention extends Entity {

    @NotNull
    @Indexed
    public int getPageId();

    @Indexed
    public String getRefererIssue();

    @Indexed
    public Integer getRefererPageId();
}
