/*
 * Contract for tagging pages by ID: read, add and remove a page's tags, find pages by tags, and
 * look up tags by a token while excluding one page.
 */
package com.velvovan.simplewiki.persistence;

import java.util.Set;

public interface TagPersistence {

    public Set<String> getTags(Integer pageIdToExclude, String token);

    public Set<String> getTagsByPage(Integer docId);

    public void addPageTag(Integer docId, Set<String> tags);

    public void removePageTag(Integer docId, Set<String> tags);

    public void removePageTags(Integer docId);

    public Set<Integer> getPagesByTags(Set<String> tags);
}
