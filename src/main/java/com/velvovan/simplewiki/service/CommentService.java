/*
 * Manages comments on wiki pages: it returns them as rendered beans, and it creates, updates and
 * deletes them while keeping their side effects in step. Every write goes through the comment
 * persistence, then touches the owning page through WikiService, runs the registered change
 * callbacks with that page and records the change in history. Create and update also render the
 * stored text and send an edit notification. The callbacks sit in one list shared by all writes,
 * so a listener added later does not see earlier writes.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.NotificationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.CommentBean;
import com.velvovan.simplewiki.history.HistoryRegistrationService;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageComment;
import com.velvovan.simplewiki.persistence.PageCommentPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A service to allow user to manage comments to wiki pages.
 */
public class CommentService {

    /**
     * Listener called with the owning page after a comment has been created, updated or deleted,
     * once persistence already reflects the change.
     */
    public interface OnCommentChangeCallback {

        void onCommentChange(Page page);
    }

    private final PageCommentPersistence pageCommentPersistence;

    private final BeanTransformationManager beanTransformationManager;

    private final JiraAuthenticationContext authenticationContext;

    private final WikiService wikiService;

    private final NotificationManager notificationManager;

    private final HistoryRegistrationService historyRegistrationService;

    /**
     * Not synchronized. Other services, such as the MentionService constructor, append to it, and
     * the callbacks run in list order.
     */
    private final List<OnCommentChangeCallback> afterCommentChangeCallbacks = new ArrayList<>();

    public CommentService(PageCommentPersistence pageCommentPersistence,
            BeanTransformationManager beanTransformationManager, JiraAuthenticationContext authenticationContext,
            WikiService wikiService, NotificationManager notificationManager, HistoryRegistrationService historyRegistrationService) {
        this.pageCommentPersistence = pageCommentPersistence;
        this.beanTransformationManager = beanTransformationManager;
        this.authenticationContext = authenticationContext;
        this.wikiService = wikiService;
        this.notificationManager = notificationManager;
        this.historyRegistrationService = historyRegistrationService;
    }

    /**
     * Appends without a duplicate check, so the same callback added twice runs twice for each
     * change.
     */
    public void addOnCommentChangeCallback(OnCommentChangeCallback callback) {
        this.afterCommentChangeCallbacks.add(callback);
    }
    
    /**
     * Returns comments in the order persistence gives them, each rendered to HTML for the page's
     * own project and name. An unknown page yields an empty immutable list instead of an
     * exception. The current user is read once and passed with every comment to the bean
     * transformer.
     */
    public List<CommentBean> getCommentsByPage(String projectKey, String page) throws WikiOperationException {
        Page model = wikiService.getPage(projectKey, page);

        if (model == null) {
            return Collections.emptyList();
        }

        ApplicationUser currentUser = authenticationContext.getUser();

        List<CommentBean> result = new ArrayList<>();
        List<PageComment> comments = pageCommentPersistence.getPageComments(model.getID());
        for (PageComment comment : comments) {
            // Render the comment's wiki markup to HTML.
            String html = wikiService.renderWiki(comment.getLongText(), model.getProjectKey(), model.getName());
            
            CommentBean bean = beanTransformationManager.transformToCommentBean(comment, html, currentUser);
            result.add(bean);
        }

        return result;
    }

    /**
     * Loads the comment first because its text, ID and page id are needed for the history entry
     * and for finding the page to touch. History is written, then the row is deleted, then the
     * page is touched and callbacks run.
     */
    public void deleteComment(Integer commentId) throws WikiOperationException {
        PageComment comment = pageCommentPersistence.getPageCommentById(commentId);
        Page model = wikiService.getPage(comment.getPageId());

        // History records the comment text as it was just before removal.
        historyRegistrationService.registerCommentChange(model.getProjectKey(), model.getName(), comment.getLongText(), comment.getID(), DocAction.DELETED);
        
        pageCommentPersistence.deletePageComment(commentId);
        wikiService.touch(model);
        
        runOnCommentChangeCallbacks(model);
    }

    /**
     * Stores the comment under the current user's name, passing the same currentDate twice. It
     * then touches the page, runs callbacks, registers history with the raw text and notifies with
     * no old text. The returned bean is built from the stored comment's text.
     */
    public CommentBean createComment(String projectKey, String page, String text) throws WikiOperationException {
        ApplicationUser currentUser = authenticationContext.getUser();

        Date currentDate = new Date();
        Page model = wikiService.getPage(projectKey, page);

        PageComment comment =
                pageCommentPersistence.createPageComment(text, currentUser.getName(), model.getID(), currentDate, currentDate);
        wikiService.touch(model);
        
        // Callbacks run after the row is written, so a listener that reloads the page's comments
        // from persistence, as the MentionService one does, already sees the new comment.
        runOnCommentChangeCallbacks(model);

        historyRegistrationService.registerCommentChange(projectKey, page, text, comment.getID(), DocAction.ADDED);
        
        String html = wikiService.renderWiki(comment.getLongText(), projectKey, page);

        // A null old text together with the new text marks this as an addition. updateComment
        // passes the same final true.
        notificationManager.notifyOnEdit(null, comment.getLongText(), model, true);
        
        return beanTransformationManager.transformToCommentBean(comment, html, currentUser);

    }

    /**
     * Reads the old text before overwriting it, so the notification can carry both versions. The
     * entity returned by the update replaces the local reference and supplies the page id, ID and
     * stored text used afterwards. History receives the text argument as given, while rendering
     * and notification use the stored text.
     */
    public CommentBean updateComment(Integer commentId, String text) throws WikiOperationException {
        Date currentDate = new Date();
        ApplicationUser currentUser = authenticationContext.getUser();

        PageComment comment = pageCommentPersistence.getPageCommentById(commentId);
        String oldText = comment.getLongText();
        comment = pageCommentPersistence.updatePageComment(text, commentId, currentUser.getName(), currentDate);
        Page model = wikiService.getPage(comment.getPageId());
        wikiService.touch(model);
        
        runOnCommentChangeCallbacks(model);
        
        historyRegistrationService.registerCommentChange(model.getProjectKey(), model.getName(), text, comment.getID(), DocAction.CHANGED);
        
        String html = wikiService.renderWiki(comment.getLongText(), model.getProjectKey(), model.getName());

        notificationManager.notifyOnEdit(oldText, comment.getLongText(), model, true);
        
        return beanTransformationManager.transformToCommentBean(comment, html, currentUser);
    }
    
    /**
     * Runs synchronously in registration order. A runtime exception from one callback skips the
     * remaining ones and reaches the caller after the comment change is already stored.
     */
    private void runOnCommentChangeCallbacks(Page page) {
        for (OnCommentChangeCallback cb : afterCommentChangeCallbacks) {
            cb.onCommentChange(page);
        }
    }
}
