/*
 * Records wiki activity as two kinds of history and reads it back. Attribute entries hold the old
 * and new values of page fields, and document entries record pages, tags, attachments and comments
 * being added or deleted. Writes go through the register methods, several of which the constructor
 * wires in as WikiService callbacks around page edits and deletes; each write stamps the current
 * Jira user and the current time. Reads merge both histories into ChangeBean lists for a feed and
 * filter them by page existence and permission. A page can also be rebuilt as it stood at a given
 * attribute change, for display or to be saved back as a restore.
 */
package com.velvovan.simplewiki.history;

import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Ordering;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.ChangeBean;
import com.velvovan.simplewiki.dto.DateCondition;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.UserBean;
import com.velvovan.simplewiki.model.AbstractChange;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.DocAction;
import com.velvovan.simplewiki.model.DocHistory;
import com.velvovan.simplewiki.model.DocType;
import com.velvovan.simplewiki.model.FieldType;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.WikiChange;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.persistence.AttributeHistoryPersistence;
import com.velvovan.simplewiki.persistence.DocHistoryPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.service.WikiService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.mutable.MutableLong;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Implementation of HistoryRegistrationService
 *
 */
public class HistoryRegistrationServiceImpl implements HistoryRegistrationService {

   private static Logger log = Logger.getLogger(HistoryRegistrationServiceImpl.class);

   private AttributeHistoryPersistence attributeHistoryPersistence;
   private DocHistoryPersistence docHistoryPersistence;
   private JiraAuthenticationContext authenticationContext;
   private WikiPermissionManager wikiPermissionManager;
   private PagePersistence pagePersistence;
   private ProjectManager projectManager;
   private BeanTransformationManager beanTransformationManager;
   private WikiService wikiService;

   /**
    * pagePersistence is the bean qualified as wikiPersistenceService; the other collaborators are
    * injected by type.
    */
   public HistoryRegistrationServiceImpl(AttributeHistoryPersistence attributeHistoryPersistence,
                                         DocHistoryPersistence docHistoryPersistence,
                                         JiraAuthenticationContext authenticationContext,
                                         WikiPermissionManager wikiPermissionManager,
                                         @Qualifier("wikiPersistenceService") PagePersistence pagePersistence,
                                         BeanTransformationManager beanTransformationManager, WikiService wikiService,
                                         ProjectManager projectManager) {
      this.attributeHistoryPersistence = attributeHistoryPersistence;
      this.docHistoryPersistence = docHistoryPersistence;
      this.authenticationContext = authenticationContext;
      this.wikiPermissionManager = wikiPermissionManager;
      this.pagePersistence = pagePersistence;
      this.beanTransformationManager = beanTransformationManager;
      this.wikiService = wikiService;
      this.projectManager = projectManager;
      // Runs last so that the callbacks it registers see every field already set; each new
      // instance adds its own callbacks to wikiService.
      configureListeners();
   }

   /**
    * Reads the page back by project and name to get its ID and title, so it must be called after
    * the page is stored; the page ID fills both the page and document ID slots because the
    * document is the page itself.
    */
   @Override
   public void registerPageCreate(String pageName, String projectKey) throws WikiOperationException {
      ApplicationUser user = authenticationContext.getUser();
      Page page = pagePersistence.getPage(projectKey, pageName);
      docHistoryPersistence.addHistoryEntry(page.getID(), page.getName(), page.getProjectKey(), page.getID(),
              DocType.PAGE, page.getTitle(), user.getName(), DocAction.ADDED, new Date());
   }

   /**
    * Looks the page up by ID to copy its name, project and title into the entry, so it must run
    * while the page still exists, which is why it is hooked before deletion.
    */
   @Override
   public void registerPageDelete(int pageId) {
      ApplicationUser user = authenticationContext.getUser();
      Page page = pagePersistence.getById(pageId);
      docHistoryPersistence.addHistoryEntry(pageId, page.getName(), page.getProjectKey(), pageId, DocType.PAGE,
              page.getTitle(), user.getName(), DocAction.DELETED, new Date());
   }

   /**
    * Compares the incoming bean with the stored model as string maps from BeanUtils.describe,
    * checking only the properties named by FieldType that are present on the bean.
    */
   @Override
   public void registerPageChange(PageBean page, Page model) {
      ApplicationUser user = authenticationContext.getUser();
      try {
         Map<String, String> beanProperties = BeanUtils.describe(page);
         Map<String, String> modelProperties = BeanUtils.describe(model);
         for (FieldType fieldType : FieldType.values()) {
            if (beanProperties.containsKey(fieldType.getProperty())) {
               String oldValue = modelProperties.get(fieldType.getProperty());
               String newValue = beanProperties.get(fieldType.getProperty());
               // An entry is written when the new value is non-null and differs from the old one,
               // so a title going from "Draft" to "Final" gives one PAGE entry with both values,
               // while a null bean property is treated as not sent and skipped.
               if (newValue != null && (!newValue.equals(oldValue) || oldValue == null)) {
                  attributeHistoryPersistence.addHistoryEntry(model.getID(), DocType.PAGE, model.getName(),
                          model.getTitle(),
                          fieldType, user.getName(), oldValue, newValue, new Date(), model.getProjectKey());
               }
            }
         }
      } catch (Exception ex) {
         // Any failure, including reflection errors from describe, is logged and swallowed, so
         // recording history does not stop the edit itself.
         log.error("can't register history", ex);
      }
   }

   /**
    * Returns the merged feed newest first and sets total to the count before paging; when start
    * and maxCount are both null the whole list is returned.
    */
   @Override
   public List<ChangeBean> getLastHistoryEntries(Integer start, Integer maxCount, Map<String, Boolean> projectKeys,
                                                 String pageKey, String pageProject,
                                                 List<DateCondition> updateDates, Map<String, Boolean> users,
                                                 MutableLong total) throws WikiOperationException {
      List<ChangeBean> entries = new LinkedList<ChangeBean>();

      Integer pageId = null;
      // A page key narrows both histories to that page's ID, and a key that names no page in
      // pageProject throws instead of giving an empty result.
      if (StringUtils.isNotEmpty(pageKey)) {
         Page model = wikiService.getPage(pageProject, pageKey);
         if (model == null) {
            throw new WikiOperationException("Page " + pageKey + " not found");
         }
         pageId = model.getID();
      }
      // Both histories take the same filters and no limit, because the total and the page below
      // are taken only after they are merged, sorted and passed through the permission filter.
      List<WikiChange> attrChanges = attributeHistoryPersistence.getLastEntries(null, projectKeys, pageId,
              updateDates, users);
      List<DocHistory> docChanges = docHistoryPersistence.getLastEntries(null, projectKeys, pageId, updateDates,
              users);
      // Attribute entries are converted with their values, which may render markdown fields;
      // document entries carry no values.
      for (WikiChange change : attrChanges) {
         if (canIncludeChange(change)) {
            ChangeBean changeBean = toChangeBean(change, true);
            entries.add(changeBean);
         }
      }
      for (DocHistory change : docChanges) {
         if (canIncludeChange(change)) {
            ChangeBean changeBean = toChangeBean(change);
            entries.add(changeBean);
         }
      }
      // Negating ObjectUtils.compare puts later change dates first, and because it ranks a null
      // date below any date, undated entries end up last; nullsLast only places null beans.
      Collections.sort(entries, Ordering.from(new Comparator<ChangeBean>() {
                 @Override
                 public int compare(ChangeBean o1, ChangeBean o2) {
                    return -ObjectUtils.compare(o1.getChangeDate(), o2.getChangeDate());
                 }
              })
              .nullsLast());
      if (total != null) {
         total.setValue(entries.size());
      }
      if (maxCount == null && start == null) {
         return entries;
      }
      if (start == null) {
         start = 0;
      }
      if (maxCount == null) {
         maxCount = Integer.MAX_VALUE;
      }

      List<ChangeBean> paged = new LinkedList<ChangeBean>();
      // Copies at most maxCount items from start: start 10 and maxCount 5 over 12 entries yields
      // indices 10 and 11, and a start past the end yields an empty list.
      for (int i = start; i < entries.size() && i - start < maxCount; i++) {
         paged.add(entries.get(i));
      }
      return paged;
   }

   /**
    * Keeps an entry only if it has a project key, names a page that still exists, and the current
    * user may access that page. History of deleted pages and entries without a page name therefore
    * drop out of the feed.
    */
   private boolean canIncludeChange(AbstractChange entry) throws WikiOperationException {
      String projectKey = entry.getProjectKey();
      if (projectKey == null) {
         return false;
      }
      String pageName = entry.getPageName();
      if (StringUtils.isNotEmpty(pageName) && (wikiService.exists(projectKey, pageName))
              && wikiPermissionManager.hasAccessToPage(projectKey, pageName)) {
         return true;
      }
      return false;
   }

   /**
    * Builds the display bean for the user who made a change, passing the viewing user as the
    * second argument.
    */
   private UserBean getUserBean(String user) {
      ApplicationUser currentUser = authenticationContext.getUser();
      return beanTransformationManager.transformToUserBean(user, currentUser);
   }

   /**
    * Maps an attribute change to a feed bean; its event ID gets an "a" prefix, and document
    * entries get a "d" prefix, so entries from the two histories with the same numeric ID stay
    * distinct.
    */
   private ChangeBean toChangeBean(WikiChange wikiChange, Boolean includeValues) throws WikiOperationException {
      ChangeBean changeBean = new ChangeBean();
      changeBean.setEventId(String.format("a%s", wikiChange.getID()));
      changeBean.setId(wikiChange.getDocumentId());
      changeBean.setType(wikiChange.getDocType().toString());
      changeBean.setAction(DocAction.CHANGED.getVerb());
      changeBean.setUserBean(getUserBean(wikiChange.getModifiedUser()));
      changeBean.setChangeDate(wikiChange.getModifiedDate());
      changeBean.setTitle(wikiChange.getDocTitle());
      changeBean.setFieldType(wikiChange.getFieldType().name());
      changeBean.setPageName(wikiChange.getPageName());
      // The project key comes from the change unless the bean already holds one.
      String projectKey = StringUtils.isEmpty(changeBean.getProjectKey()) ? wikiChange.getProjectKey() :
              changeBean.getProjectKey();
      // The document ID is kept as a string and parsed back to the page ID, so a non-numeric value
      // throws NumberFormatException.
      Page page = wikiService.getPage(Integer.parseInt(wikiChange.getDocumentId()));
      changeBean.setProjectKey(projectKey);
      if (includeValues) {
         // Markdown fields are rendered to HTML against the page's project and name, with the raw
         // text kept alongside; other fields, or any field without a project key, pass their
         // values through unrendered and get no raw copies.
         if (wikiChange.getFieldType().isMarkDown() && StringUtils.isNotEmpty(projectKey)) {
            String oldValue = wikiService.renderWiki(wikiChange.getOldValue(), projectKey, page.getName());
            String newValue = wikiService.renderWiki(wikiChange.getNewValue(), projectKey, page.getName());
            changeBean.setOldValue(oldValue);
            changeBean.setOldValueRaw(wikiChange.getOldValue());
            changeBean.setNewValue(newValue);
            changeBean.setNewValueRaw(wikiChange.getNewValue());
         } else {
            changeBean.setOldValue(wikiChange.getOldValue());
            changeBean.setNewValue(wikiChange.getNewValue());
         }
      }
      return changeBean;
   }

   /**
    * Document entries get no old or new values; the action verb comes from the stored DocAction
    * and the title is the long document title.
    */
   private ChangeBean toChangeBean(DocHistory docHistory) {
      ChangeBean changeBean = new ChangeBean();
      changeBean.setEventId(String.format("d%s", docHistory.getID()));
      changeBean.setId(Integer.toString(docHistory.getDocumentId()));
      changeBean.setAction(docHistory.getDocAction().getVerb());
      changeBean.setProjectKey(docHistory.getProjectKey());
      changeBean.setPageName(docHistory.getPageName());
      changeBean.setType(docHistory.getDocType().toString());
      changeBean.setUserBean(getUserBean(docHistory.getModifiedUser()));
      changeBean.setChangeDate(docHistory.getModifiedDate());
      changeBean.setTitle(docHistory.getLongDocTitle());
      return changeBean;
   }

   /**
    * The tag text takes the title slot and the entry is keyed by the page ID, which is what
    * getPageTagsByDate later queries by.
    */
   @Override
   public void registerTagAdd(String pageName, String projectKey, String tag) throws WikiOperationException {
      ApplicationUser user = authenticationContext.getUser();
      Page model = wikiService.getPage(projectKey, pageName);
      docHistoryPersistence.addHistoryEntry(model.getID(), model.getName(), model.getProjectKey(), model.getID(),
              DocType.TAG, tag, user.getName(), DocAction.ADDED, new Date());
   }

   @Override
   public void registerTagDelete(String pageName, String projectKey, String tag) throws WikiOperationException {
      ApplicationUser user = authenticationContext.getUser();
      Page model = wikiService.getPage(projectKey, pageName);
      docHistoryPersistence.addHistoryEntry(model.getID(), model.getName(), model.getProjectKey(), model.getID(),
              DocType.TAG, tag,
              user.getName(), DocAction.DELETED, new Date());
   }

   private void configureListeners() {
      wikiService.addBeforePageDeleteCallback(new WikiService.BeforePageDeleteCallback() {
         @Override
         public void beforePageDelete(Page model) {
            // Deletion is recorded only while the page's Jira project still exists.
            if (projectManager.getProjectObjByKey(model.getProjectKey()) != null) {
               registerPageDelete(model.getID());
            }
         }
      });
      wikiService.addBeforePageEditCallback(new WikiService.BeforePageEditCallback() {
         @Override
         public void beforePageEdit(Page model, PageBean bean, ApplicationUser currentUser) {
            // A non-null model means an existing page is being edited, so field differences are
            // recorded against the stored values before the save replaces them.
            if (model != null) {
               registerPageChange(bean, model);
            }
         }
      });
      wikiService.addAfterPageEditCallback(new WikiService.AfterPageEditCallback() {
         @Override
         public void afterPageEdit(Page model, PageBean bean, ApplicationUser currentUser) throws WikiOperationException {
            // A null model means this edit created the page, and the creation is logged only now
            // because registerPageCreate reads the new page back from storage.
            if (model == null) {
               registerPageCreate(bean.getName(), bean.getProject().getProjectKey());
            }
         }
      });
   }

   /**
    * The attachment's own ID is the document ID and its file name the title, while the page fields
    * tie the entry to its page.
    */
   @Override
   public void registerAttachmentUpload(Integer attachmentId, String projectKey, String page, String filename)
           throws WikiOperationException {
      Page model = wikiService.getPage(projectKey, page);
      ApplicationUser currentUser = authenticationContext.getUser();
      docHistoryPersistence.addHistoryEntry(model.getID(), model.getName(), model.getProjectKey(), attachmentId,
              DocType.ATTACHMENT, filename, currentUser.getName(),
              DocAction.ADDED, new Date());
   }

   @Override
   public void registerAttachmentDelete(Page page, Attachment attachment) {
      ApplicationUser currentUser = authenticationContext.getUser();
      docHistoryPersistence.addHistoryEntry(page.getID(), page.getName(), page.getProjectKey(), attachment.getID(),
              DocType.ATTACHMENT, attachment.getFilename(), currentUser.getName(), DocAction.DELETED, new Date());
   }

   @Override
   public List<String> getPageTagsByDate(String projectKey, String page, Date dateAdded) throws WikiOperationException {
      Page model = wikiService.getPage(projectKey, page);
      List<DocHistory> entries = docHistoryPersistence.getTagEntriesByPageAndDate(model.getID(), dateAdded);
      List<String> tags = new ArrayList<String>();
      // Replays tag additions and deletions up to dateAdded, in the order returned, to get the tag
      // set at that time: add "api", add "draft", delete "draft" leaves ["api"]. Deleting a tag
      // not in the list changes nothing, and remove drops only the first matching occurrence.
      for (DocHistory docHistory : entries) {
         switch (docHistory.getDocAction()) {
            case ADDED:
               tags.add(docHistory.getLongDocTitle());
               break;
            case DELETED:
               tags.remove(docHistory.getLongDocTitle());
               break;
            default:
               break;
         }
      }
      return tags;
   }

   /**
    * The caller picks the action, so one method records both added and deleted comments, with the
    * comment text as the title.
    */
   @Override
   public void registerCommentChange(String projectKey, String page, String text, Integer commentId,
                                     DocAction action) throws WikiOperationException {
      Page model = wikiService.getPage(projectKey, page);
      ApplicationUser currentUser = authenticationContext.getUser();
      docHistoryPersistence.addHistoryEntry(model.getID(), model.getName(), model.getProjectKey(), commentId,
              DocType.COMMENT, text, currentUser.getName(),
              action, new Date());
   }

   /**
    * Versions are the page's attribute changes. When there are none, the first document history
    * entry returned stands in as a single version, so a never-edited page still lists one;
    * showValues decides whether old and new values are filled in.
    */
   @Override
   public List<ChangeBean> getPageVersions(String page, String projectKey, Boolean showValues)
           throws WikiOperationException {
      List<ChangeBean> beans = new ArrayList<ChangeBean>();
      Page model = wikiService.getPage(projectKey, page);
      List<WikiChange> changes = attributeHistoryPersistence.getPageVersions(model.getID());
      if (changes.isEmpty()) {
         List<DocHistory> docChanges = docHistoryPersistence.getPageVersions(model.getID());
         if (docChanges.size() > 0) {
            ChangeBean bean = toChangeBean(docChanges.get(0));
            beans.add(bean);
         }
      }
      for (WikiChange change : changes) {
         ChangeBean bean = toChangeBean(change, showValues);
         beans.add(bean);
      }
      return beans;
   }

   @Override
   public PageBean restorePage(String page, String projectKey, Integer changeId) throws WikiOperationException {
      // Rebuilds the page as of changeId and saves that state through WikiService as the current
      // version.
      PageBean pageBean = wikiService.getPageBean(projectKey, page);
      pageBean = getPageBeanForChangeId(projectKey, page, changeId, pageBean);
      return wikiService.savePage(pageBean);
   }

   @Override
   public PageBean getPageBeanForChangeId(String projectKey, String page, Integer changeId)
           throws WikiOperationException {
      PageBean pageBean = wikiService.getPageBean(projectKey, page);
      pageBean = getPageBeanForChangeId(projectKey, page, changeId, pageBean);
      return pageBean;
   }

   /**
    * Starts from the current page bean with body and title cleared and fills each field from
    * history. It takes new values of changes before changeId first, then the old value of the
    * first later change for fields still empty, and finally the current model.
    */
   private PageBean getPageBeanForChangeId(String projectKey, String page, Integer changeId, PageBean pageBean)
           throws WikiOperationException {

      Page model = wikiService.getPage(projectKey, page);
      pageBean.setBody(null);
      pageBean.setTitle(null);
      // The last PAGE_CONTENT or PAGE_TITLE change returned wins, because each one overwrites the
      // earlier value.
      for (WikiChange change : attributeHistoryPersistence.getChangesBefore(model.getID(), changeId)) {
         switch (change.getFieldType()) {
            case PAGE_CONTENT:
               pageBean.setBody(change.getNewValue());
               break;
            case PAGE_TITLE:
               pageBean.setTitle(change.getNewValue());
               break;
            default:
               break;
         }
      }
      // A later change's old value is what the field held before that change, so for a title never
      // changed before changeId but later changed from "A" to "B", the title resolves to "A". The
      // loop stops once both fields are known.
      for (WikiChange change : attributeHistoryPersistence.getChangesAfter(model.getID(), changeId)) {
         if (pageBean.getTitle() != null && pageBean.getBody() != null) {
            break;
         }
         switch (change.getFieldType()) {
            case PAGE_CONTENT:
               if (pageBean.getBody() == null) {
                  pageBean.setBody(change.getOldValue());
               }
               break;
            case PAGE_TITLE:
               if (pageBean.getTitle() == null) {
                  pageBean.setTitle(change.getOldValue());
               }
               break;
            default:
               break;
         }
      }
      // A field changed on neither side keeps its current stored value.
      if (pageBean.getBody() == null) {
         pageBean.setBody(model.getBody());
      }
      if (pageBean.getTitle() == null) {
         pageBean.setTitle(model.getTitle());
      }
      // HTML is rendered from the rebuilt body, not the stored one.
      pageBean.setHtml(wikiService.renderWiki(pageBean.getBody(), projectKey, page));
      pageBean.setChangeId(changeId);

      // The modified user and date shown are those of the change with changeId itself, formatted
      // with the manager's date format.
      WikiChange lastChange = attributeHistoryPersistence.getChangeById(changeId);
      String modified = lastChange.getModifiedUser();
      UserBean userBean = beanTransformationManager.transformToUserBean(modified, authenticationContext.getUser());
      pageBean.setModifiedUser(userBean);
      pageBean.setModifiedDate(beanTransformationManager.buildDateFormat().format(lastChange.getModifiedDate()));
      return pageBean;
   }
}
