/*
 * Tracks references between wiki pages and Jira issues in both directions. Page mentions are found
 * with the [!Name] pattern and kept only for pages that exist in the same project. Issue mentions
 * in pages are found with Jira's issue-key parser. The constructor hooks recalculation into
 * WikiService page edits and deletions and into CommentService comment changes, so a page's stored
 * mentions are rebuilt from its body plus all its comments whenever either changes. Mentions from
 * issues are rebuilt through updatePageMentions. The query methods turn stored page IDs back into
 * names and skip pages that no longer exist.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.AbstractTextSystemField;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.RenderableField;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.JiraKeyUtils;
import com.google.common.base.Throwables;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageMentionsBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageComment;
import com.velvovan.simplewiki.model.mentions.IssueMention;
import com.velvovan.simplewiki.model.mentions.PageMention;
import com.velvovan.simplewiki.persistence.MentionPersistence;
import com.velvovan.simplewiki.persistence.PageCommentPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * A class that monitors references to pages and issues in the wiki articles and issue comments.
 */
public class MentionService {

    private final MentionPersistence mentionPersistence;

    private final CommentManager commentManager;

    private final FieldManager fieldManager;

    private final FieldLayoutManager fieldLayoutManager;

    private final RendererManager rendererManager;

    private final PagePersistence pagePersistence;

    private final PageCommentPersistence commentPersistence;

    // The direct reference to the page is [!Home]
    private static final Pattern PAGE_LINK_REGEX = Pattern.compile("\\[!([^\\]]+)\\]");

    /**
     * wikiService and commentService are used only to register callbacks and are not kept. Page
     * lookups use the PagePersistence bean qualified as wikiPersistenceService.
     */
    public MentionService(MentionPersistence mentionPersistence, CommentManager commentManager, FieldManager fieldManager,
            FieldLayoutManager fieldLayoutManager, RendererManager rendererManager, WikiService wikiService, PageCommentPersistence commentPersistence,
            @Qualifier("wikiPersistenceService") PagePersistence pagePersistence, CommentService commentService
            ) {
        this.mentionPersistence = mentionPersistence;
        this.commentManager = commentManager;
        this.fieldManager = fieldManager;
        this.rendererManager = rendererManager;
        this.commentPersistence = commentPersistence;
        this.pagePersistence = pagePersistence;
        this.fieldLayoutManager = fieldLayoutManager;

        wikiService.addAfterPageEditCallback(new WikiService.AfterPageEditCallback() {
          
          @Override
            public void afterPageEdit(Page page, PageBean bean, ApplicationUser currentUser) throws WikiOperationException {
              // Without a page entity, the page is looked up by the bean's project key and name.
              // It must therefore already be stored when this callback runs, because its ID is
              // read next.
              if (page == null) {
                page = pagePersistence.getPage(bean.getProject().getProjectKey(), bean.getName());
              }
              // Scans the bean's body, not the entity's.
              updatePageAndIssueMentions(page.getID(), bean.getBody(), page.getProjectKey());
            }
        });
        wikiService.addBeforePageDeleteCallback(new WikiService.BeforePageDeleteCallback() {
					@Override
					public void beforePageDelete(Page model) throws WikiOperationException {
						// Passes empty lists for both kinds, through the same calls that store the
						// full recalculated lists after edits, so the page's outgoing mentions are
						// emptied before it goes.
						mentionPersistence.persistIssueMentionsFromPage(model.getID(), Collections.<String>emptyList());
						mentionPersistence.persistPageMentionsFromPage(model.getID(), Collections.<Integer>emptyList());
					}
				});
        
        commentService.addOnCommentChangeCallback(new CommentService.OnCommentChangeCallback() {
            
            @Override
            public void onCommentChange(Page page) {
                // Rescans the page entity's stored body together with all its comments, since
                // mentions from both are stored under the same page ID.
                updatePageAndIssueMentions(page.getID(), page.getBody(), page.getProjectKey());
            }
        });
    }

    /**
     * Gathers page names mentioned in the issue's wiki-rendered fields and in all its comments,
     * resolves them to IDs within the issue's own project, and stores them as that issue's page
     * mentions.
     */
    public void updatePageMentions(Issue issue) {
        Set<String> mentionedPages = getMentionedPages(issue);
        
        String projectKey = issue.getProjectObject().getKey();
        List<Integer> pageIds = pageKeysToIds(mentionedPages, projectKey);
        
        mentionPersistence.persistPageMentionsFromIssue(issue.getKey(), pageIds);
    }
    
    /**
     * Page and issue mentions from the body and from every comment are merged and stored against
     * pageId. For example, a body "[!Home] fixes ABC-1" plus a comment "[!Setup]" stores the IDs
     * of Home and Setup, if both exist, and any keys JiraKeyUtils finds, such as ABC-1.
     */
    public void updatePageAndIssueMentions(int pageId, String body, String projectKey) {
      Pair<Collection<String>, Collection<String>> mentionedPagesAndIssues = getMentionedPagesAndIssues(pageId, body, projectKey);
      Collection<String> mentionedPages = mentionedPagesAndIssues.getLeft();
      Collection<String> mentionedIssues = mentionedPagesAndIssues.getRight();
      
      // Names are resolved to IDs again, and any name that no longer resolves is dropped here
      // instead of producing a null.
      List<Integer> pageIds = pageKeysToIds(mentionedPages, projectKey);
      mentionPersistence.persistPageMentionsFromPage(pageId, pageIds);
      mentionPersistence.persistIssueMentionsFromPage(pageId, mentionedIssues);
    }

    /**
     * Uses a set, so a page linked from several fields or comments is recorded once.
     */
    private Set<String> getMentionedPages(Issue issue) {
        String projectKey = issue.getProjectObject().getKey();

        Set<String> pages = new HashSet<>();
        for (RenderableField field : this.<RenderableField> getWikiTextFields(issue, RenderableField.class)) {
            extractMentionedPages(projectKey, field.getValueFromIssue(issue), pages);
        }

        for (Comment comment : this.commentManager.getComments(issue)) {
            extractMentionedPages(projectKey, comment.getBody(), pages);
        }

        return pages;
    }
    
    private Pair<Collection<String>, Collection<String>> getMentionedPagesAndIssues(int pageId, String body, String projectKey) {
      // Hash sets remove duplicates, so a page mentioned in the body and in three comments is
      // stored once. The order of the names is undefined.
      Collection<String> pages = new HashSet<>();
      Collection<String> issues = new HashSet<>();
      
      extractMentionedPages(projectKey, body, pages);
      // Issue keys are kept as found; unlike page names, they are not checked for existence.
      issues.addAll(JiraKeyUtils.getIssueKeysFromString(body));
      
      // Comments are reloaded from persistence by page ID, so a new comment is included only once
      // it has been stored, as CommentService ensures before running its callbacks.
      List<PageComment> comments = this.commentPersistence.getPageComments(pageId);
      for (PageComment comment : comments) {
          extractMentionedPages(projectKey, comment.getLongText(), pages);
          issues.addAll(JiraKeyUtils.getIssueKeysFromString(comment.getLongText()));
      }
      
      return Pair.of(pages, issues);
  }

    /**
     * Get all fields that are supposed to contain wiki-formatted markup.
     * 
     * @param issue
     *            issue to extract fields from
     * @param fieldType
     *            type to extract
     * @return a list of fields of this type
     */
    private <T> List<T> getWikiTextFields(Issue issue, Class<T> fieldType) {
        Set<OrderableField> fields = this.fieldManager.getOrderableFields();
        List<T> result = new ArrayList<T>();

        // Looks up the issue's field layout for every orderable field and keeps fields whose
        // renderer is the wiki renderer and that are system text fields or custom fields. The
        // unchecked cast to T needs a fieldType those fields implement; getMentionedPages passes
        // RenderableField.
        for (OrderableField field : fields) {
            FieldLayoutItem fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem(field);
            JiraRendererPlugin renderer = rendererManager.getRendererForField(fieldLayoutItem);
            // With the constant first, a null renderer type simply fails the test.
            if ("atlassian-wiki-renderer".equals(renderer.getRendererType())) {
                // Matching the wiki renderer is not enough: only system text fields and custom
                // fields are collected.
                if (field instanceof AbstractTextSystemField || field instanceof CustomField) {
                    result.add((T) field);
                }
            }
        }

        return result;
    }

    /**
     * Extract names of existing pages referenced as [!Page] in the text and add them to the container.
     */
    private void extractMentionedPages(String projectKey, String text, Collection<String> container) {
        // Null or empty text returns at once, since issue fields and comments may have no value.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = PAGE_LINK_REGEX.matcher(text);

        while (matcher.find()) {
            try {

                String pageKey = matcher.group(1);
                // Each match costs one persistence lookup. Names of pages missing from this
                // project are dropped, so a link to a missing page creates no mention.
                if (this.pagePersistence.exists(projectKey, pageKey)) {
                    container.add(pageKey);
                }
            } catch (WikiOperationException ex) {
                // The existence check declares a checked exception. It is rethrown unchecked
                // because callers such as updatePageMentions and the comment callback declare
                // none.
                throw Throwables.propagate(ex);
            }
        }
    }

    /**
     * Lists who refers to the page. A mention with a referring issue adds that issue key.
     * Otherwise, a mention with a referring page ID adds that page's name if the page still
     * exists. An unknown page gives an empty bean.
     */
    public PageMentionsBean getPageReferers(String projectKey, String pageKey) {
        PageMentionsBean result = new PageMentionsBean();
        Page page = this.pagePersistence.getPage(projectKey, pageKey);
        if (page != null) {
            PageMention pageMentions[] = this.mentionPersistence.getPageReferers(page.getID());

            for (PageMention pageMention : pageMentions) {
                // The issue is checked first, so a mention that carries both an issue and a page
                // is counted as an issue only.
                if (pageMention.getRefererIssue() != null) {
                    result.getIssues().add(pageMention.getRefererIssue());
                } else if (pageMention.getRefererPageId() != null) {
                    Page referer = this.pagePersistence.getById(pageMention.getRefererPageId());
                    if (referer != null) {
                        result.getPages().add(referer.getName());
                    }
                }
            }
        }

        return result;

    }
    
    /**
     * Resolves each referring page ID to a name and skips pages that are gone, so the list can be
     * shorter than the stored mentions.
     */
    public List<String> getIssueReferers(String issueKey) {
        IssueMention[] issueMentions = this.mentionPersistence.getIssueReferers(issueKey);
        List<String> pages = new ArrayList<>(issueMentions.length);
        
        for (IssueMention issueMention : issueMentions) {
            int refererPageId = issueMention.getRefererPageId();
            Page page = this.pagePersistence.getById(refererPageId);
            if (page != null) {
                pages.add(page.getName());
            }
        }
           
        return pages;

    }
    
    /**
     * Unlike getIssueReferers, returns IDs without checking that the pages still exist, and keeps
     * every stored entry.
     */
    public List<Integer> getIssueReferersIds(String issueKey) {
      IssueMention[] issueMentions = this.mentionPersistence.getIssueReferers(issueKey);
      List<Integer> pageIds = new ArrayList<>(issueMentions.length);
          
      for (IssueMention issueMention : issueMentions) {
          pageIds.add(issueMention.getRefererPageId());
      }
         
      return pageIds;

  }

    /**
     * The opposite direction: the pages and issues this page mentions. Referenced page IDs become
     * names, and missing pages are skipped. Issue keys are returned as stored.
     */
    public PageMentionsBean getPageReferences(String projectKey, String pageKey) {
        PageMentionsBean result = new PageMentionsBean();
        Page page = this.pagePersistence.getPage(projectKey, pageKey);
        if (page != null) {
            PageMention pageMentions[] = this.mentionPersistence.getReferencedPages(page.getID());

            for (PageMention pageMention : pageMentions) {
                Page referencedPage = this.pagePersistence.getById(pageMention.getPageId());
                if (referencedPage != null) {
                    result.getPages().add(referencedPage.getName());
                }
            }

            IssueMention[] issueMentions = this.mentionPersistence.getReferencedIssues(page.getID());
            for (IssueMention issueMention : issueMentions) {
                result.getIssues().add(issueMention.getIssueKey());
            }
        }

        return result;

    }

    /**
     * Keeps found pages in input iteration order and drops names that no longer resolve. For
     * example, {"Home", "Gone"} where only Home exists yields a single ID.
     */
    private List<Integer> pageKeysToIds(Collection<String> pageKeys, String projectKey) {
        List<Integer> result = new ArrayList<>(pageKeys.size());

        for (String pageKey : pageKeys) {
            Page page = this.pagePersistence.getPage(projectKey, pageKey);
            if (page != null) {
                result.add(page.getID());
            }
        }

        return result;
    }

}
