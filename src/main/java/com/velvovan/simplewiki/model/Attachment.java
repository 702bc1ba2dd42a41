/*
 * Record of an uploaded file with its filename, the date it was added and the user who added it;
 * @Preload loads these columns eagerly.
 */
package com.velvovan.simplewiki.model;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;

@Preload
public interface Attachment extends Entity {

    public String getFilename();

    public void setFilename(String name);

    public Date getDateAdded();

    public void setDateAdded(Date dateAdded);

    public String getUser();

    public void setUser(String user);

    @OneToMany
    public AttachmentHasPages[] getAttachmentHasPages();

}
