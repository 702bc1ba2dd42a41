/*
 * Reads, creates, updates and deletes Topic entities through ActiveObjects. Create and update
 * share populateProperties, which copies the description, title, anonymous and navigationPosition
 * entries from a property map onto the entity. The home page is set after that, and then the
 * entity is saved.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.NavigationPosition;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.Topic;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TopicPersistence {

    private final ActiveObjects ao;

    public TopicPersistence(final ActiveObjects ao) {
        this.ao = ao;
    }

    public Topic getById(final Integer topicId) {
        return ao.get(Topic.class, topicId);
    }

    public List<Topic> getAll() {
        return Arrays.asList(ao.find(Topic.class));
    }

    public void deleteById(final Integer topicId) {
        final Topic model = ao.get(Topic.class, topicId);
        ao.delete(model);
    }

    public Topic create(final Map<String, Object> properties, final Page homePage) {
        final Topic model = ao.create(Topic.class);
        populateProperties(model, properties);
        model.setHomePage(homePage);
        model.save();

        return model;
    }

    /**
     * Loads the existing topic by id, overwrites all four mapped properties and the home page,
     * then saves. A key missing from the map sets that property to null.
     */
    public Topic update(int topicId, Map<String, Object> properties,
            Page homePage) throws Exception {
        final Topic model = ao.get(Topic.class, topicId);
        populateProperties(model, properties);
        model.setHomePage(homePage);
        model.save();

        return model;
    }

    /**
     * Each map value is cast to the setter's type, so a value of another type fails with a
     * ClassCastException.
     */
    private void populateProperties(final Topic model,
            final Map<String, Object> properties) {
        model.setDescription((String) properties.get("description"));
        model.setTitle((String) properties.get("title"));
        model.setAnonymous((Boolean)properties.get("anonymous"));
        model.setNavigationPosition((NavigationPosition)properties.get("navigationPosition"));
    }
}
