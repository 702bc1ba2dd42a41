/*
 * Stores a topic's navigation as TopicNavigation rows, each linking the topic to a page and
 * optionally to a parent page. A topic's whole set of rows is replaced at once, and rows are
 * removed when a topic or a page goes away. getTopicQuery is the shared filter on TOPIC_ID.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.velvovan.simplewiki.dto.PageLink;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.Topic;
import com.velvovan.simplewiki.model.TopicNavigation;

import java.util.Collection;

import net.java.ao.Query;

public class PageNavigationPersistence {
    private final ActiveObjects ao;

    public PageNavigationPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    public void updateTopicNavigation(final Integer topicId, final Collection<PageLink> links) {
        // Deletion and re-creation run in one transaction, so an exception part-way through leaves
        // the earlier rows in place.
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                Topic topic = ao.get(Topic.class, topicId);
                Query query = getTopicQuery(topicId);
                TopicNavigation[] existing = ao.find(TopicNavigation.class, query);
                ao.delete(existing);
                // Each link becomes one row, and a null parent id leaves the parent unset.
                for (PageLink link : links) {
                    TopicNavigation topicNavigation = ao.create(TopicNavigation.class);
                    topicNavigation.setTopic(topic);
                    Page page = ao.get(Page.class, link.getPageId());
                    topicNavigation.setPage(page);
                    if (link.getParentPageId() != null) {
                        Page parentPage = ao.get(Page.class, link.getParentPageId());
                        topicNavigation.setParentPage(parentPage);
                    }
                    topicNavigation.save();
                }
                return null;
            }
        });
    }

    public void deleteNavigationByTopic(Integer topicId) {
        Query query = getTopicQuery(topicId);
        TopicNavigation[] entries = ao.find(TopicNavigation.class, query);
        ao.delete(entries);
    }

    private Query getTopicQuery(Integer topicId) {
        return Query.select().where("TOPIC_ID = ?", topicId);
    }

    public void removePageReferences(Page model) {
        // The id is read into a final local so the callback can use it; rows where the page is the
        // entry and rows where it is the parent are both deleted in one transaction.
        final Integer pageId = model.getID();
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                Query query = Query.select().where("PAGE_ID = ?", pageId);
                TopicNavigation[] entries = ao.find(TopicNavigation.class, query);
                ao.delete(entries);
                query = Query.select().where("PARENT_PAGE_ID = ?", pageId);
                entries = ao.find(TopicNavigation.class, query);
                ao.delete(entries);
                return null;
            }
        });
    }
}
