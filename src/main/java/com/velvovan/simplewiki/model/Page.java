/*
 * A wiki page as stored: title, body, owner, the project key it belongs to, creation and
 * modification stamps, an archived flag with its date, and whether anonymous access is allowed.
 */
package com.velvovan.simplewiki.model;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface Page extends Entity {

    public Date getModifiedDate();

    public void setModifiedDate(Date modifiedDate);

    public boolean isArchived();

    public void setArchived(boolean b);

    public boolean isAnonymousAllowed();

    public void setAnonymousAllowed(boolean b);

    public Date getArchivedDate();

    public void setArchivedDate(Date archivedDate);

    public Date getCreatedDate();

    public void setCreatedDate(Date createdDate);

    /**
     * Together with getProjectKey, the name identifies a page; PagePersistence.getPage looks pages
     * up by project key and name.
     */
    public String getName();

    public void setName(String name);

    public String getOwner();

    public void setOwner(String owner);

    public String getModifiedUser();

    public void setModifiedUser(String modifiedUser);

    public String getTitle();

    public void setTitle(String title);

    /**
     * UNLIMITED length lets the page body grow beyond the default string column size.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getBody();

    public void setBody(String body);

    public String getProjectKey();

    public void setProjectKey(String projectKey);
}
