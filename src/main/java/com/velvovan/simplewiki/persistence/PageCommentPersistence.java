/*
 * Creates, edits, deletes and reads page comments through ActiveObjects, addressing a single
 * comment by its entity id and listing comments by page id.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.PageComment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.java.ao.Query;

public class PageCommentPersistence {

    private ActiveObjects ao;

    public PageCommentPersistence(ActiveObjects ao) {
        this.ao = ao;
    }

    public PageComment createPageComment(final String text, final String author, final Integer pageId, Date modifyDate, Date createDate) {
        // A new comment records its author as the last modifier too, and both dates come from the
        // caller.
        PageComment pageComment = ao.create(PageComment.class);
        pageComment.setCreateDate(createDate);
        pageComment.setModifyDate(modifyDate);
        pageComment.setAuthor(author);
        pageComment.setModifiedUser(author);
        pageComment.setPageId(pageId);
        pageComment.setLongText(text);
        pageComment.save();
        return pageComment;
    }

    public void deletePageComment(final Integer id) {
        PageComment pageComment = ao.get(PageComment.class, id);
        ao.delete(pageComment);
    }

    /**
     * Only the text, the modifier and the modify date change here; the author, the create date and
     * the page keep their values from creation.
     */
    public PageComment updatePageComment(final String text, final Integer commentId,
            final String modifiedUser, final Date modifyDate) {

        PageComment pageComment = ao.get(PageComment.class, commentId);
        pageComment.setLongText(text);
        pageComment.setModifiedUser(modifiedUser);
        pageComment.setModifyDate(modifyDate);
        pageComment.save();
        return pageComment;
    }

    public List<PageComment> getPageComments(final Integer pageId) {
        // There is no ORDER BY, so comments come back in whatever order the database returns them.
        Query query = Query.select().where("PAGE_ID = ?", pageId);
        PageComment[] comments = ao.find(PageComment.class, query);

        return Arrays.asList(comments);
    }

    public PageComment getPageCommentById(final Integer commentId) {
        return ao.get(PageComment.class, commentId);
    }

}
