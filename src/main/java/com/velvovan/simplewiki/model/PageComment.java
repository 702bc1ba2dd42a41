/*
 * A comment on a page, found by its page id, holding the author, the last modifying user, and the
 * create and modify dates.
 */
package com.velvovan.simplewiki.model;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface PageComment extends Entity, HasPageId {

    /**
     * This column has UNLIMITED length, unlike getText, which keeps the default string length, so
     * long comment text has room here.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getLongText();

    public void setLongText(String text);

    public String getText();

    public void setText(String text);

    public String getAuthor();

    public void setAuthor(String author);

    public String getModifiedUser();

    public void setModifiedUser(String modifiedUser);

    public Date getCreateDate();

    public void setCreateDate(Date createDate);

    public Date getModifyDate();

    public void setModifyDate(Date modifyDate);

}
