/*
 * Shared columns for change records, as ActiveObjects entities whose getter and setter pairs map
 * to columns: when a change was made, by which user, and to which page name in which project key.
 */
package com.velvovan.simplewiki.model;

import java.util.Date;

import net.java.ao.Entity;

public interface AbstractChange extends Entity {

    public Date getModifiedDate();

    public void setModifiedDate(Date modifiedDate);

    public String getModifiedUser();

    public void setModifiedUser(String modifiedUser);

    public String getPageName();

    public void setPageName(String name);

    public String getProjectKey();

    public void setProjectKey(String projectKey);

}
