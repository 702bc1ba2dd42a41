/*
 * Stores and queries page tags as PageTag rows through ActiveObjects, one row per page id and tag
 * string. Adding and removing work tag by tag over the given set. Reads gather tag strings or page
 * ids into sets, so repeats across rows collapse. The class holds only the injected ActiveObjects
 * handle, so its calls need no particular order.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.jira.persistence.QueryBuilderUtils;
import com.velvovan.simplewiki.model.PageTag;

import java.util.HashSet;
import java.util.Set;

import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;

public class TagPersistenceImpl implements TagPersistence {

    private ActiveObjects ao;

    public TagPersistenceImpl(ActiveObjects ao){
        this.ao = ao;

    }

    private Query buildQueryByPageId(Integer pageId) {
        return Query.select().where("PAGE_ID = ?", pageId);
    }

    private Query buildQueryByPageIdAndTag(Integer pageId, String tag) {
        return Query.select().where("PAGE_ID = ? AND TAG = ?", pageId, tag);
    }

    /**
     * Creates a new row for each tag in the set without looking for an existing one, so adding a
     * tag the page already has stores a second row.
     */
    public void addPageTag(Integer pageId, Set<String> tags) {

        for(String tag : tags) {
            PageTag pageTag = ao.create(PageTag.class);
            pageTag.setTag(tag);
            pageTag.setPageId(pageId);
            pageTag.save();
        }

    }

    /**
     * Each tag gets its own query, and every row matching both the page id and that tag is
     * deleted, duplicates included.
     */
    public void removePageTag(Integer pageId, Set<String> tags) {

        for (String tag : tags) {
            Query query = buildQueryByPageIdAndTag(pageId, tag);
            ao.delete(ao.find(PageTag.class, query));
        }

    }

    /**
     * Collects the distinct tags of every page except the given one. A non-empty token narrows
     * them to tags that start with it: token wik becomes the pattern wik% and matches wiki.
     */
    public Set<String> getTags(Integer pageIdToExclude, String token){
        Set<String> tags = new HashSet<String>();
        Query query = Query.select();
        StringBuilder queryBuilder = new StringBuilder("PAGE_ID != ?");
        if (StringUtils.isNotEmpty(token)) {
            query.where(queryBuilder.append(" AND TAG LIKE ?").toString(), pageIdToExclude, String.format("%s%%", token));
        } else {
            query.where(queryBuilder.toString(), pageIdToExclude);
        }

        for (PageTag tag : ao.find(PageTag.class, query)) {
            tags.add(tag.getTag());
        }
        return tags;
    }

    public Set<String> getTagsByPage(Integer pageId){
        Set<String> tags = new HashSet<String>();
        for (PageTag tag : ao.find(PageTag.class, buildQueryByPageId(pageId))) {
            tags.add(tag.getTag());
        }
        return tags;
    }

    public void removePageTags(Integer pageId) {

        for (PageTag pageTag : ao.find(PageTag.class, buildQueryByPageId(pageId))) {
            ao.delete(pageTag);
        }
    }

    /**
     * Builds one placeholder per tag, binds the tags in the set's iteration order, and returns the
     * ids of pages holding any of them.
     */
    public Set<Integer> getPagesByTags(Set<String> tags) {

        Set<Integer> ids = new HashSet<Integer>();
        Query query = Query
                .select()
                .where(String.format("TAG in (%s)", QueryBuilderUtils.buildPlaceHolders(tags.size())), tags.toArray());

        for (PageTag pageTag : ao.find(PageTag.class, query)) {
            ids.add(pageTag.getPageId());
        }
        return ids;
    }
}
