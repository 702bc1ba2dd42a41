/*
 * Converts the wiki's stored models (pages, attachments, comments, topics, page views) into
 * transport beans, and turns topic navigation beans back into flat parent-child links. User,
 * project and avatar details are looked up through the injected Jira services each time a bean is
 * built, and page dates are formatted in the logged-in user's time zone. Page beans then pass
 * through decorators taken from OSGi services. That list is collected on first use and cached for
 * the life of this object, and each decorator receives this manager so it can build further beans.
 * Topic navigation is built into a tree here, and getLinksFromTopicBean flattens it again.
 */
package com.velvovan.simplewiki;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.timezone.TimeZoneManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.velvovan.simplewiki.dto.AttachmentBean;
import com.velvovan.simplewiki.dto.CommentBean;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageBeanList;
import com.velvovan.simplewiki.dto.PageLink;
import com.velvovan.simplewiki.dto.PageNavigationBean;
import com.velvovan.simplewiki.dto.PageViewBean;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.dto.TopicBean;
import com.velvovan.simplewiki.dto.UserBean;
import com.velvovan.simplewiki.model.Attachment;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageComment;
import com.velvovan.simplewiki.model.PageView;
import com.velvovan.simplewiki.model.Topic;
import com.velvovan.simplewiki.model.TopicNavigation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Class responsible for transforming pages and other data structures from the
 * model to API beans and vice versa
 */
public class BeanTransformationManager {
    /**
     * Day name, day, month, four-digit year and 24-hour time, with no seconds.
     */
    public static String DATE_FORMAT = "EEE, d MMM yyyy HH:mm";

    private UserManager userManager;
    private SimpleWikiUrlManager simpleWikiUrlManager;
    private AvatarService avatarService;
    private TimeZoneManager timeZoneManager;
    private JiraAuthenticationContext jiraAuthenticationContext;
    private ProjectService projectService;

    /**
     * Used only to label anonymous page views.
     */
    private final I18nHelper i18nHelper;

    /**
     * Decorator list used for adding custom fields into the page beans.
     * The decorators are collected lazily from the OSGi services on first use.
     */
    Supplier<List<PageBeanDecorator>> decorators = Suppliers.memoize(new Supplier<List<PageBeanDecorator>>() {
        @Override
        public List<PageBeanDecorator> get() {
            return initDecorators();
        }
    });

    public BeanTransformationManager(UserManager userManager, SimpleWikiUrlManager simpleWikiUrlManager,
            AvatarService avatarService, TimeZoneManager timeZoneManager,
            JiraAuthenticationContext jiraAuthenticationContext, ProjectService projectService, I18nHelper i18nHelper) {
        this.userManager = userManager;
        this.simpleWikiUrlManager = simpleWikiUrlManager;
        this.avatarService = avatarService;
        this.timeZoneManager = timeZoneManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.projectService = projectService;
        this.i18nHelper = i18nHelper;
    }

    /**
     * A fresh SimpleDateFormat on each call, so setting its time zone, as transformToPageBean
     * does, affects no other caller.
     */
    public DateFormat buildDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT);
    }

    public PageBean transformToPageBean(Page page, Project project, ApplicationUser currentUser, String html,
            Set<String> tags) {
        // A null user falls back to the user of the current request, and a null project is looked
        // up by the page's project key as that user. transformToTopicBean relies on both by
        // passing nulls.
        if (currentUser == null) {
            currentUser = jiraAuthenticationContext.getUser();
        }
        if (project == null) {
            project = projectService.getProjectByKey(currentUser, page.getProjectKey()).getProject();
        }
        DateFormat formatter = buildDateFormat();
        PageBean pageBean = new PageBean();
        ProjectBean projectBean = transformToProjectBean(project, null, currentUser);
        // The zone is set before any of the three dates is formatted, so the modified, archived
        // and created dates all show in the logged-in user's zone.
        formatter.setTimeZone(timeZoneManager.getLoggedInUserTimeZone());
        pageBean.setModifiedDate(formatter.format(page.getModifiedDate()));
        if (page.getArchivedDate() != null) {
            pageBean.setArchivedDate(formatter.format(page.getArchivedDate()));
        }
        if (page.getCreatedDate() != null) {
            pageBean.setCreatedDate(formatter.format(page.getCreatedDate()));
        }
        pageBean.setModifiedUser(transformToUserBean(page.getModifiedUser(), currentUser));
        // An empty or null owner falls back to the last modifier, so the bean always carries an
        // owner user bean.
        String owner = StringUtils.isEmpty(page.getOwner()) ? page.getModifiedUser() : page.getOwner();
        pageBean.setOwner(transformToUserBean(owner, currentUser));
        pageBean.setArchived(page.isArchived());
        pageBean.setAnonymousAllowed(page.isAnonymousAllowed());
        pageBean.setName(page.getName());
        pageBean.setPageUrl(simpleWikiUrlManager.getPageUrl(page.getProjectKey(), page.getName()));
        pageBean.setTitle(page.getTitle());
        pageBean.setPageId(page.getID());
        pageBean.setProject(projectBean);
        // A null html marks a summary bean, in which body and html stay unset; a non-null html
        // also copies the raw body.
        if (html != null) {
            pageBean.setBody(page.getBody());
            pageBean.setHtml(html);
        }
        pageBean.setTags(tags);
        // Decorators run last, so they see every field set above.
        invokeDecorators(pageBean, page);
        return pageBean;
    }

    /**
     * pageCount is stored as given and may be null, as it is when called from transformToPageBean.
     */
    public ProjectBean transformToProjectBean(Project project, Integer pageCount, ApplicationUser currentUser) {
        String projectKey = project.getKey();
        ProjectBean bean = new ProjectBean();
        bean.setProjectAvatarUrl(getProjectAvatarUrl(project));
        bean.setPageCount(pageCount);
        bean.setProjectKey(projectKey);
        bean.setProjectName(project.getName());
        bean.setProjectUrl(simpleWikiUrlManager.getProjectUrl(projectKey));
        return bean;
    }


    /**
     * Holds only the project key, name and avatar; no pages are filled in here.
     */
    public PageBeanList transformToPageBeanList(Project project, ApplicationUser currentUser) {
        PageBeanList pageBeanList = new PageBeanList();
        pageBeanList.setProjectKey(project.getKey());
        pageBeanList.setProjectName(project.getName());
        pageBeanList.setProjectAvatarUrl(getProjectAvatarUrl(project));
        return pageBeanList;
    }

    /**
     * The string is looked up as a user key. When no user matches, it is used as both full name
     * and username, and email stays unset. The avatar URL is fetched for the string either way.
     */
    public UserBean transformToUserBean(String username, ApplicationUser currentUser) {
        ApplicationUser user = userManager.getUserByKey(username);
        UserBean userBean = new UserBean();
        userBean.setAvatarUrl(getUserAvatarUrl(username));
        if (user == null) {
            userBean.setFullName(username);
            userBean.setUsername(username);
        } else {
            userBean.setFullName(user.getDisplayName());
            userBean.setUsername(user.getName());
            userBean.setEmail(user.getEmailAddress());
        }
        return userBean;
    }

    private String getProjectAvatarUrl(Project project) {
        return avatarService.getProjectAvatarURL(project, Avatar.Size.LARGE).toString();
    }

    private String getUserAvatarUrl(String userName) {
        return avatarService.getAvatarUrlNoPermCheck(userName, Avatar.Size.NORMAL).toString();
    }

    /**
     * File size, MIME type and lastVersion are taken from the caller as given, not read from the
     * attachment.
     */
    public AttachmentBean transformToAttachmentBean(Attachment attachment, Page page, ApplicationUser currentUser,
            Long filesize, String mimeType, boolean lastVersion) {
        AttachmentBean attachmentBean = new AttachmentBean();
        attachmentBean.setDateAdded(attachment.getDateAdded());
        attachmentBean.setFileName(attachment.getFilename());
        attachmentBean.setId(attachment.getID());
        attachmentBean.setUser(transformToUserBean(attachment.getUser(), currentUser));
        attachmentBean.setUrl(simpleWikiUrlManager.getAttachmentUrl(attachment));
        attachmentBean.setFileSize(filesize);
        attachmentBean.setMimeType(mimeType);
        attachmentBean.setLastVersion(lastVersion);
        return attachmentBean;
    }

    /**
     * One user bean per watcher key, gathered in a HashSet, so iteration order does not follow the
     * list; an empty list gives an empty set.
     */
    public Set<UserBean> transformToWatcherBeans(List<String> watchers, ApplicationUser currentUser) {
        Set<UserBean> userBeans = new HashSet<>();
        for (String watcher : watchers) {
            UserBean userBean = transformToUserBean(watcher, currentUser);
            userBeans.add(userBean);
        }
        return userBeans;
    }

    /**
     * Runs only once, through the memoized decorators supplier, so decorators registered after the
     * first page bean is built are not picked up while this manager lives.
     */
    private List<PageBeanDecorator> initDecorators() {
        OsgiContainerManager osgiContainerManager = ComponentAccessor.getComponentOfType(OsgiContainerManager.class);
        ServiceTracker serviceTracker = osgiContainerManager.getServiceTracker(PageBeanDecorator.class.getName());
        List<PageBeanDecorator> result = new ArrayList<>();
        try {
            for (Object service : serviceTracker.getServices()) {
                if (service instanceof PageBeanDecorator) {
                    result.add((PageBeanDecorator) service);
                }
            }
            return result;
        } finally {
            // The tracker is closed once the services are copied, including when iteration throws.
            serviceTracker.close();
        }
    }

    private void invokeDecorators(PageBean pageBean, Page model) {
        // decorators.get() triggers the one-time lookup when the first page bean is built.
        for (PageBeanDecorator decorator : decorators.get()) {
            decorator.decorate(pageBean, model, this);
        }
    }

    public CommentBean transformToCommentBean(PageComment comment, String html, ApplicationUser user) {
        CommentBean bean = new CommentBean();
        bean.setText(comment.getLongText());
        UserBean userBean = transformToUserBean(comment.getAuthor(), user);
        UserBean modifiedUserBean = transformToUserBean(comment.getModifiedUser(), user);
        bean.setCreateDate(comment.getCreateDate());
        bean.setModifyDate(comment.getModifyDate());
        bean.setAuthor(userBean);
        bean.setModifiedUser(modifiedUserBean);
        bean.setPageId(comment.getPageId());
        bean.setCommentId(comment.getID());
        bean.setHtml(html);
        return bean;
    }

    /**
     * Navigation entries become the page tree. A home page is converted with no project, user,
     * html or tags, so its bean gets the request user's view of its project and no body.
     */
    public TopicBean transformToTopicBean(Topic topic, Collection<TopicNavigation> navigation) {
        TopicBean bean = new TopicBean();
        bean.setId(topic.getID());
        bean.setTitle(topic.getTitle());
        bean.setDescription(topic.getDescription());
        bean.setPages(getNavigationBeansFromModel(navigation));
        if (topic.getHomePage() != null) {
            bean.setHomePage(transformToPageBean(topic.getHomePage(), null, null, null, null));
        }
        bean.setAnonymous(topic.isAnonymous());
        bean.setNavigationPosition(topic.getNavigationPosition());
        return bean;
    }

    /**
     * Flattens the tree depth-first, each parent before its children, and top-level pages get a
     * null parent id. For a root A with children B and C, where C has child D, the links come out
     * as A/null, B/A, C/A, D/C.
     */
    public List<PageLink> getLinksFromTopicBean(TopicBean topicBean) {
        List<PageLink> links = new ArrayList<>();
        if (topicBean.getPages() != null) {
            for (PageNavigationBean bean : topicBean.getPages()) {
                collectLinks(links, bean, null);
            }
        }
        return links;
    }

    /**
     * Adds this node with the given parent id before recursing, then passes its own page id down
     * as the parent of each child.
     */
    private void collectLinks(List<PageLink> links, PageNavigationBean bean, Integer parent) {
        PageLink link = new PageLink();
        link.setPageId(bean.getPageId());
        link.setParentPageId(parent);
        links.add(link);
        if (bean.getChildren() != null) {
            for (PageNavigationBean child : bean.getChildren()) {
                collectLinks(links, child, bean.getPageId());
            }
        }
    }

    /**
     * Builds the page tree in one pass. A child seen before its parent hangs off a placeholder
     * bean, which the parent's own entry then takes over with its children.
     */
    private List<PageNavigationBean> getNavigationBeansFromModel(Collection<TopicNavigation> topicNavigations) {
        // Example: entries arrive as (page 2, parent 1) then (page 1, no parent). The first makes
        // bean 2 and, since 1 is not yet known, a placeholder 1 holding child 2. The second finds
        // 1 in placeholders, removes and reuses it, and adds it to roots, giving [1 -> [2]].
        // pointers maps every page id seen so far, whether as child or parent, to its bean.
        List<PageNavigationBean> roots = new ArrayList<>();
        Map<Integer, PageNavigationBean> pointers = new HashMap<>();
        Map<Integer, PageNavigationBean> placeholders = new HashMap<>();
        for (TopicNavigation topicNavigation : topicNavigations) {
            // Reusing the placeholder keeps the children already hung on it; otherwise a fresh
            // bean with no children is made.
            PageNavigationBean bean = placeholders.containsKey(topicNavigation.getPage().getID())
                    ? placeholders.remove(topicNavigation.getPage().getID())
                    : new PageNavigationBean(topicNavigation.getPage().getID());
            if (topicNavigation.getParentPage() == null) {
                roots.add(bean);
            } else {
                PageNavigationBean parent = pointers.get(topicNavigation.getParentPage().getID());
                if (parent == null) {
                    // we (happen) to have a link to child page and we've never met its parent,
                    // so we create a mock pointer
                    parent = new PageNavigationBean(topicNavigation.getParentPage().getID());
                    pointers.put(parent.getPageId(), parent);
                    placeholders.put(parent.getPageId(), parent);
                }
                parent.addChild(bean);
            }
            // Registered after linking, so later entries naming this page as parent attach to this
            // same bean. A placeholder whose page never arrives as an entry never reaches roots,
            // so its children are left out of the result.
            pointers.put(bean.getPageId(), bean);
        }
        return roots;
    }

    /**
     * Returns the project key and page name, or null when the bean or its project is missing.
     */
    public Pair<String, String> parsePageBean(PageBean page) {
        if (page != null && page.getProject() != null) {
            return Pair.of(page.getProject().getProjectKey(), page.getName());
        } else {
            return null;
        }
    }

    public PageViewBean transformToPageViewBean(PageView pageView, ApplicationUser user) {
        PageViewBean pageViewBean = new PageViewBean();

        pageViewBean.setIpAddress(pageView.getIpAddress());
        pageViewBean.setPageName(pageView.getPageName());
        pageViewBean.setPageProject(pageView.getPageProject());
        // The view instant passes through a calendar set to the logged-in user's zone, and the
        // resulting Date holds the same millisecond value.
        Calendar calendar = new GregorianCalendar(timeZoneManager.getLoggedInUserTimeZone());
        calendar.setTimeInMillis(pageView.getViewDate().getTime());
        pageViewBean.setViewDate(calendar.getTime());

        UserBean userBean = transformToUserBean(pageView.getUser(), user);
        // For an anonymous view (empty user), both name fields are replaced by the localized
        // anonymous label, while the avatar URL from transformToUserBean stays.
        if (StringUtils.isEmpty(pageView.getUser())) {
            String anon = i18nHelper.getText("admin.workflows.last.modified.anonymous");
            userBean.setUsername(anon);
            userBean.setFullName(anon);
        }
        pageViewBean.setUser(userBean);

        return pageViewBean;
    }
}
