/*
 * Join row linking an Attachment to a page id from HasPageId, with a flag marking whether it is
 * the last version.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface AttachmentHasPages extends Entity, HasPageId {


    public Attachment getAttachment();

    public void setAttachment(Attachment attachment);

    public boolean isLastVersion();

    public void setLastVersion(boolean b);

}
