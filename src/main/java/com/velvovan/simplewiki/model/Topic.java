/*
 * A topic with a title, a description, an anonymous flag, a home Page and a navigation placement.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;

@Preload
public interface Topic extends Entity {

    public Page getHomePage();

    public void setHomePage(Page page);

    public String getTitle();

    public void setTitle(String title);

    public String getDescription();

    public void setDescription(String description);

    public boolean isAnonymous();

    public void setAnonymous(boolean b);

    public NavigationPosition getNavigationPosition();

    public void setNavigationPosition(NavigationPosition navigationPosition);

    /**
     * The one-to-many link gathers every TopicNavigation row whose topic is this one, giving the
     * topic's navigation entries.
     */
    @OneToMany
    public TopicNavigation[] getTopicNavigations();

    @OneToMany
    public void setTopicNavigations(TopicNavigation[] topicNavigations);

}
