/*
 * JAXB-bound holder for one page comment, written under the "comment" root element. Each property
 * is exposed through an annotated getter. It carries the raw text and html, the author and last
 * modifying user, the create and modify dates, and the page and comment ids.
 */
package com.velvovan.simplewiki.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds comment.
 */
@XmlRootElement(name = "comment")
public class CommentBean {
    /**
     * text and html are stored independently, and no setter derives one from the other, so a
     * caller that needs both must set both.
     */
    private String text;
    private String html;
    private UserBean author;
    private UserBean modifiedUser;
    private Date createDate;
    private Date modifyDate;
    /**
     * Boxed Integer ids stay null until set instead of defaulting to 0, so an unset id can be told
     * apart from id 0.
     */
    private Integer pageId;
    private Integer commentId;

    /**
     * Annotations sit on the getters here rather than on the fields, so JAXB reads values through
     * these accessors.
     */
    @XmlElement
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @XmlElement
    public UserBean getAuthor() {
        return author;
    }

    public void setAuthor(UserBean author) {
        this.author = author;
    }

    @XmlElement
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @XmlElement
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    @XmlElement
    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    @XmlElement
    public Integer getCommentId() {
        return commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    @XmlElement
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    @XmlElement
    public UserBean getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(UserBean modifiedUser) {
        this.modifiedUser = modifiedUser;
    }
}
