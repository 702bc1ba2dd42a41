/*
 * Implements the wiki page service over the page persistence layer, the host's project, role and
 * group services, and a wiki markup renderer. Most public calls first resolve the project by key
 * or id, then check the current user's access through the permission and user managers, then read
 * or write through persistence, and bean results are built by the bean transformation manager. A
 * save runs every before-edit callback, writes the page, runs every after-edit callback and reads
 * the page back as a rendered bean, while a delete runs every before-delete callback first. The
 * tag service is injected through a setter and is used by the bean-building paths, so it has to be
 * set before those run.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPageNotFoundException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageBeanList;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.dto.SecurityEntities;
import com.velvovan.simplewiki.dto.UserBean;
import com.velvovan.simplewiki.issue.WikiIssue;
import com.velvovan.simplewiki.model.AttachmentHasPages;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.permission.WikiPermissionManager;
import com.velvovan.simplewiki.permission.WikiUserManager;
import com.velvovan.simplewiki.persistence.AttachmentPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;
import com.velvovan.simplewiki.persistence.UserFavouritePersistence;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;

public class WikiServiceImpl implements WikiService
{
    /**
     * Renderer key passed to the renderer manager in renderWiki to select the wiki markup
     * renderer.
     */
    protected static String RENDERER_TYPE = "atlassian-wiki-renderer";
    protected static String NBSP = "&nbsp;";
    private static Logger log = Logger.getLogger(WikiServiceImpl.class);

    private final WikiPermissionManager wikiPermissionManager;
    private final WikiUserManager wikiUserManager;
    private final ProjectService projectService;
    private final RendererManager rendererManager;
    private final PagePersistence wikiPersistenceService;
    private final ProjectRoleService projectRoleService;
    private final ProjectRoleManager projectRoleManager;
    private final GroupManager groupManager;
    private final BeanTransformationManager beanTransformationManager;
    private final AttachmentPersistence attachmentPersistence;
    private final ProjectManager projectManager;
    private final WikiRenderingDecorator wikiRenderingDecorator;

    /**
     * This field is not final and the constructor does not set it; it is assigned only through
     * setTagService. getPagesList, getPageBean and clonePage all call it, so those paths depend on
     * the setter having run first.
     */
    private TagService tagService;

    /**
     * savePage and deletePage run these lists in registration order. The add methods append
     * without removing duplicates, so a callback registered twice runs twice.
     */
    private final List<WikiService.AfterPageEditCallback> afterPageEditCallbacks = new ArrayList<WikiService.AfterPageEditCallback>();
    private final List<WikiService.BeforePageDeleteCallback> beforePageDeleteCallbacks = new ArrayList<WikiService.BeforePageDeleteCallback>();
    private final List<WikiService.BeforePageEditCallback> beforePageEditCallbacks = new ArrayList<WikiService.BeforePageEditCallback>();

    public WikiServiceImpl(WikiPermissionManager wikiPermissionManager,
                           WikiUserManager wikiUserManager,
                           ProjectService projectService,
                           ProjectManager projectManager,
                           RendererManager rendererManager,
                           @Qualifier("wikiPersistenceService") PagePersistence wikiPersistenceService,
                           ProjectRoleService projectRoleService,
                           ProjectRoleManager projectRoleManager,
                           GroupManager groupManager,
                           BeanTransformationManager beanTransformationManager,
                           UserFavouritePersistence userFavouritePersistence,
                           AttachmentPersistence attachmentPersistence,
                           ProjectManager projectMananger,
                           WikiRenderingDecorator wikiRenderingDecorator)
    {
        this.wikiPermissionManager = wikiPermissionManager;
        this.wikiUserManager = wikiUserManager;
        this.projectService = projectService;
        this.rendererManager = rendererManager;
        this.wikiPersistenceService = wikiPersistenceService;
        this.projectRoleService = projectRoleService;
        this.projectRoleManager = projectRoleManager;
        this.groupManager = groupManager;
        this.beanTransformationManager = beanTransformationManager;
        this.attachmentPersistence = attachmentPersistence;
        this.projectManager = projectMananger;
        this.wikiRenderingDecorator = wikiRenderingDecorator;
    }

    @Override
    public void addBeforePageEditCallback(WikiService.BeforePageEditCallback c)
    {
        beforePageEditCallbacks.add(c);
    }

    @Override
    public void addAfterPageEditCallback(WikiService.AfterPageEditCallback c)
    {
        afterPageEditCallbacks.add(c);
    }

    @Override
    public void addBeforePageDeleteCallback(WikiService.BeforePageDeleteCallback c)
    {
        beforePageDeleteCallbacks.add(c);
    }

    /**
     * Looks the project up directly from the project manager, with no per-user visibility check,
     * unlike getProjectById. An unknown key becomes a WikiPageNotFoundException carrying the key.
     */
    private Project getProjectByKey(String projectKey) throws WikiOperationException
    {
        Project project = projectManager.getProjectObjByKey(projectKey);
        if (project==null)
        {
            throw new WikiPageNotFoundException(String.format("Project %s not found", projectKey));
        }
        return project;
    }

    private Project getProjectById(Long projectId, ApplicationUser user) throws WikiOperationException
    {
        // Resolves the project through ProjectService on behalf of the given user. When the result
        // is invalid, only the first of its error messages is carried into the thrown exception.
        ProjectService.GetProjectResult getProjectResult = projectService.getProjectById(user, projectId);
        if (!getProjectResult.isValid())
        {
            throw new WikiOperationException(getProjectResult.getErrorCollection().getErrorMessages().iterator().next());
        }
        return getProjectResult.getProject();
    }


    @Override
    public PageBean createPage(PageBean page) throws WikiOperationException
    {
        Project project = getProjectByKey(page.getProject().getProjectKey());
        // This guard against duplicates applies only to new pages. Calling savePage with an
        // existing name takes its existing-page path instead.
        if (exists(project, page.getName()))
        {
            throw new WikiOperationException("Page '" + page.getName() + "' already exists");
        }
        return savePage(project, page);
    }

    @Override
    public PageBean savePage(PageBean page) throws WikiOperationException
    {
        Project project = getProjectByKey(page.getProject().getProjectKey());
        return savePage(project, page);
    }

    /**
     * Chooses the owner to store. A non-empty owner username on the bean always wins. Otherwise an
     * existing page keeps its stored owner, and a new page, or one with no stored owner, gets the
     * current user. For example, an empty bean owner with stored owner X gives X, while bean owner
     * Y gives Y in both cases.
     */
    private String detectPageOwner(Page model, PageBean bean, ApplicationUser user)
    {
        String passedOwner = null;
        if (bean.getOwner()!=null)
        {
            passedOwner = bean.getOwner().getUsername();
        }
        if (model==null || model.getOwner()==null)
        {
            return StringUtils.isEmpty(passedOwner) ? user.getName(): passedOwner;
        }
        else
        {
            return StringUtils.isEmpty(passedOwner) ? model.getOwner(): passedOwner;
        }
    }

    private PageBean savePage(Project project, PageBean page) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        // An empty or null name is rejected before any lookup and is reported as a
        // WikiPermissionException.
        if (StringUtils.isEmpty(page.getName()))
        {
            throw new WikiPermissionException("Page name must be non-empty string");
        }
        Page model = wikiPersistenceService.getPage(project.getKey(), page.getName());
        boolean pageExists = model!=null;
        // Editing a page that already exists needs write access to that page. Creating a new page
        // needs only read access to the project.
        if (pageExists ? !wikiPermissionManager.hasWriteAccessToPage(project.getKey(), page.getName())
                : !wikiUserManager.hasReadAccess(project, user))
        {
            throw new WikiPermissionException("Invalid write permission");
        }
        // The owner is resolved before the callbacks run, so a before-edit callback that changes
        // the bean's owner does not change the owner that gets written.
        String owner = detectPageOwner(model, page, user);

        // Before-edit callbacks receive the stored model, which is null for a new page, together
        // with the incoming bean. A callback that throws stops the save before anything is
        // written.
        for (BeforePageEditCallback beforePageEditCallback : beforePageEditCallbacks)
        {
            beforePageEditCallback.beforePageEdit(model, page, user);
        }

        // Passes the current user's name alongside the resolved owner, so the editor and the owner
        // are stored separately.
        wikiPersistenceService.savePage(project.getKey(), page.getName(), page.getBody(),
                owner, user.getName(),
                page.getTitle(), page.getArchived(), page.isAnonymousAllowed());

        // After-edit callbacks receive the model loaded before the write, not the newly stored
        // page, so they see the old state next to the incoming bean.
        for (AfterPageEditCallback afterPageEditCallback : afterPageEditCallbacks)
        {
            afterPageEditCallback.afterPageEdit(model, page, user);
        }
        // Reads the page back through getPageBean, which repeats the read checks, renders the body
        // and loads the tags. The returned bean therefore reflects what was stored.
        return getPageBean(project.getKey(), page.getName());
    }

    /**
     * Render the AtlassianWiki text into HTML.
     *
     * @param wikiMarkup the wiki text to render
     * @param projectKey the project that text is associated with (needed by renderer)
     * @param pagename the page that text is associated with
     * @return the resultant rendered HTML
     * @throws WikiOperationException if there was a problem
     */
    @Override
    public String renderWiki(String wikiMarkup, String projectKey, String pagename) throws WikiOperationException
    {
        final Project project = getProjectByKey(projectKey);
        // The page is loaded through getPage, so rendering requires read access to the page. If
        // the page does not exist the result is null, and that null is still put into the render
        // context.
        final Page page = getPage(projectKey, pagename);
        // The renderer takes an issue-based context, so a proxy issue exposing only the project's
        // key and generic value is built here for it.
        IssueRenderContext renderContext = new IssueRenderContext(createWikiIssueImpl(project));
        renderContext.addParam("simplewiki-project", project);
        renderContext.addParam("simplewiki-page", page);
        // Markup is decorated before rendering and the HTML is decorated after, always in that
        // order.
        wikiMarkup = wikiRenderingDecorator.preProcessMarkup(wikiMarkup);
        String result = rendererManager.getRenderedContent(RENDERER_TYPE, wikiMarkup, renderContext);
        return wikiRenderingDecorator.postProcessHtml(result);
    }

    /**
     * Builds a dynamic proxy for WikiIssue whose handler answers only getKey, getAttachments
     * (always an empty list) and getGenericValue, all from the captured project. Any other call,
     * including equals, hashCode and toString routed through the proxy, throws
     * UnsupportedOperationException, so the renderer can only use those three.
     */
    private WikiIssue createWikiIssueImpl(final Project project)
    {
        Class[] interfaces = new Class[]{WikiIssue.class};
        return (WikiIssue)Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces, new InvocationHandler()
        {
            @Override
            public Object invoke(Object o, Method method, Object[] args) throws Throwable
            {
                String methodName = method.getName();
                if ("getKey".equals(methodName))
                {
                    return project.getKey();
                }
                if ("getAttachments".equals(methodName))
                {
                    return Collections.EMPTY_LIST;
                }
                if ("getGenericValue".equals(methodName))
                {
                    return project.getGenericValue();
                }
                throw new UnsupportedOperationException("Not supported yet.");
            }
        });
    }


    @Override
    public List<String> listPageNames(String projectKey) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        return listPageNames(project);
    }

    @Override
    public List<String> listPageNames(Project project) throws WikiOperationException
    {
        List<String> names = new ArrayList<String>();
        for (Page page : listPages(project))
        {
            names.add(page.getName());
        }
        return names;
    }

    @Override
    public List<Page> listPages(String projectKey) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        return listPages(project);
    }

    @Override
    public List<Page> listPages(Project project) throws WikiOperationException
    {
        return listPages(project, null);
    }

    /**
     * Applies two gates. First it checks read access to the project as a whole, which fails the
     * whole call. Then it checks access page by page, which silently drops pages the user cannot
     * access. listPages(Project) passes a null query straight through to persistence.
     */
    private List<Page> listPages(Project project, PageQuery pageQuery) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        if (!wikiUserManager.hasReadAccess(project, user))
        {
            throw new WikiPermissionException("Invalid read permission");
        }

        List<Page> pages = new ArrayList<Page>();

        for (Page page : wikiPersistenceService.listPages(project.getKey(), pageQuery))
        {
            if (!wikiPermissionManager.hasAccessToPage(project.getKey(), page.getName())) continue;
            pages.add(page);
        }
        return pages;
    }

    @Override
    public List<Page> listPagesUpdatedSince(Date time)
    {
        // No permission filtering is applied here; every page returned by persistence is passed
        // on.
        return wikiPersistenceService.listPagesUpdatedSince(time);
    }

    @Override
    public void deletePage(String projectKey, String pageName) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        deletePage(project, pageName);
    }

    @Override
    public void deletePage(Project project, String pageName) throws WikiOperationException
    {
        // Write access to the page is checked before the model is loaded. The before-delete
        // callbacks then receive that model, which is null when no such page is stored, and a
        // callback that throws stops the delete.
        if (!wikiPermissionManager.hasWriteAccessToPage(project.getKey(), pageName))
        {
            throw new WikiPermissionException("Invalid delete permission");
        }
        Page model = wikiPersistenceService.getPage(project.getKey(), pageName);
        for (BeforePageDeleteCallback beforePageDeleteCallback : beforePageDeleteCallbacks)
        {
            beforePageDeleteCallback.beforePageDelete(model);
        }
        wikiPersistenceService.deletePage(project.getKey(), pageName);
    }

    @Override
    public boolean exists(Project project, String pageName) throws WikiOperationException
    {
        return exists(project.getKey(), pageName);
    }

    @Override
    public boolean exists(String projectKey, String pageName) throws WikiOperationException
    {
        // Existence is read straight from persistence with no access check.
        return wikiPersistenceService.exists(projectKey, pageName);
    }

    @Override
    public String getProjectName(String projectKey) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        // When the lookup is invalid, only the first error message is passed on in the exception.
        ProjectService.GetProjectResult project = projectService.getProjectByKey(user, projectKey);
        if (!project.isValid())
        {
            throw new WikiOperationException(project.getErrorCollection().getErrorMessages().iterator().next());
        }
        return project.getProject().getName();
    }

    @Override
    public PageBeanList getPagesList(PageQuery pageQuery) throws WikiOperationException
    {
        String projectKey = pageQuery.getProjectKey();
        Project project = getProjectByKey(projectKey);
        // The list wrapper is built from the project and user first. Its pages and total are then
        // replaced with the filtered results below.
        PageBeanList result = beanTransformationManager.transformToPageBeanList(project, wikiUserManager.getCurrentUser());

        List<PageBean> pages = new ArrayList<PageBean>();

        ApplicationUser user = wikiUserManager.getCurrentUser();

        for (Page item : listPages(project, pageQuery))
        {
            // Tags are fetched one page at a time. Each bean gets null in place of rendered HTML,
            // so list entries are never rendered.
            Set<String> tags = tagService.getPageTags(projectKey, item.getName());
            PageBean pageBean = beanTransformationManager.transformToPageBean(item, project, user, null, tags);
            pages.add(pageBean);
        }

        result.setPages(pages);
        // The total is the count after permission filtering, not the number of pages stored.
        result.setTotal(pages.size());
        return result;
    }

    @Override
    public PageBeanList getPagesList(String projectKey, PageQuery pageQuery) throws WikiOperationException
    {
        // A null query is replaced by a new one. A query the caller supplies is changed in place
        // by setting its project key, and the caller sees that change.
        if (pageQuery == null)
        {
            pageQuery = new PageQuery();
        }
        pageQuery.setProjectKey(projectKey);
        return getPagesList(pageQuery);
    }

    @Override
    public Page getPage(String projectKey, String pageName) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        if (!wikiPermissionManager.hasAccessToPage(project.getKey(), pageName))
        {
            throw new WikiPermissionException("Invalid read permission");
        }
        return wikiPersistenceService.getPage(project.getKey(), pageName);
    }

    @Override
    public void touch(Page page)
    {
        wikiPersistenceService.touch(page);
    }

    @Override
    public Page getPage(Integer pageId) throws WikiOperationException
    {
        if (!wikiPermissionManager.hasAccessToPage(pageId))
        {
            throw new WikiPermissionException("Invalid read permission");
        }
        return wikiPersistenceService.getById(pageId);
    }

    @Override
    public List<ProjectBean> getProjects() throws WikiOperationException
    {
        List<ProjectBean> projects = new ArrayList<ProjectBean>();
        ApplicationUser user = wikiUserManager.getCurrentUser();
        ServiceOutcome<List<Project>> outcome = projectService.getAllProjects(user);
        for (Project project : outcome.getReturnedValue())
        {
            ProjectBean bean = beanTransformationManager.transformToProjectBean(project, getPageCountForProject(project.getKey()), wikiUserManager.getCurrentUser());
            projects.add(bean);
        }
        return projects;
    }

    /**
     * Counts only the pages the current user can access, using the per-page check alone. Unlike
     * listPages, it never throws for missing project read access; pages the user cannot access are
     * simply not counted.
     */
    private int getPageCountForProject(String projectKey) throws WikiOperationException
    {
        int count = 0;
        for (Page page : wikiPersistenceService.listPages(projectKey, null))
        {
            if (wikiPermissionManager.hasAccessToPage(projectKey, page.getName())) count++;
        }
        return count;
    }

    @Override
    public SecurityEntities getProjectRoles(String projectKey) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        ApplicationUser user = wikiUserManager.getCurrentUser();
        if (user==null)
        {
            throw new WikiPermissionException("Not enough permissions to get project roles");
        }
        // A sysadmin is given every role and every group, whatever their actual membership.
        boolean isSysAdmin = wikiUserManager.isSysAdmin();

        Map<Long, String> roles = new HashMap<Long, String>();
        ErrorCollection errorCollection = new SimpleErrorCollection();
        if (!errorCollection.hasAnyErrors())
        {
            // Each role from the role service is kept, keyed by its id, when the user holds it in
            // this project.
            for (ProjectRole role : projectRoleService.getProjectRoles(errorCollection))
            {
                if (projectRoleManager.isUserInProjectRole(user, role, project) || isSysAdmin)
                {
                    roles.put(role.getId(), role.getName());
                }
            }
        }
        Set<String> groups = new HashSet<String>();
        for (Group group : groupManager.getAllGroups())
        {
            // Membership is checked by user key against every group, so the cost grows with the
            // total number of groups.
            if (groupManager.isUserInGroup(user.getKey(), group.getName()) || isSysAdmin)
            {
                groups.add(group.getName());
            }
        }
        SecurityEntities entities = new SecurityEntities();
        entities.setGroups(groups);
        entities.setRoles(roles);
        // The admin flag comes from a separate admin-access check, not from isSysAdmin.
        entities.setAdmin(wikiUserManager.hasAdminAccess());
        return entities;
    }

    @Override
    public PageBean getPageBean(Long projectId, String page) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        Project project = getProjectById(projectId, user);
        return getPageBean(project, page);
    }

    @Override
    public PageBean getPageBean(String projectKey, String page) throws WikiOperationException
    {
        Project project = getProjectByKey(projectKey);
        return getPageBean(project, page);
    }

    /**
     * Existence is checked first, so a missing page gives WikiPageNotFoundException. The getPage
     * call that follows enforces read access, and renderWiki loads the page a second time to put
     * it into the render context.
     */
    private PageBean getPageBean(Project project, String page) throws WikiOperationException
    {
        String projectKey = project.getKey();
        ApplicationUser user = wikiUserManager.getCurrentUser();
        if (exists(project, page))
        {
            Page model = getPage(projectKey, page);
            String html = renderWiki(model.getBody(), projectKey, page);

            Set<String> tags = tagService.getPageTags(projectKey, page);
            return beanTransformationManager.transformToPageBean(model, project, user, html, tags);
        }
        else
        {
            throw new WikiPageNotFoundException(String.format("Page %s not found", page));
        }
    }

    @Override
    public void setTagService(TagService tagService)
    {
        this.tagService = tagService;
    }

    @Override
    public ProjectBean getProject(String projectKey) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        ProjectService.GetProjectResult result = projectService.getProjectByKey(user, projectKey);
        // The validity of the result is not checked. Only a null project is treated as not found
        // and reported with its key.
        Project project = result.getProject();
        if (project==null)
        {
            throw new WikiPageNotFoundException(String.format("Project %s not found", projectKey));
        }
        return beanTransformationManager.transformToProjectBean(project,
                getPageCountForProject(project.getKey()), user);
    }

    @Override
    public void touchModificationParams(String projectKey, String page) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        Date date = new Date();
        // Stores the current user and the current time as the page's modification details. The
        // page is neither loaded nor access-checked at this level.
        wikiPersistenceService.updateModification(projectKey, page, user.getName(), date);
    }

    @Override
    public PageBeanList getPagesList(Long projectId, PageQuery pageQuery) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        Project project = getProjectById(projectId, user);
        // As in the key-based overload, a null query is replaced by a new one, and a supplied
        // query gets its project key set in place.
        if (pageQuery == null)
        {
            pageQuery = new PageQuery();
        }
        pageQuery.setProjectKey(project.getKey());
        return getPagesList(pageQuery);
    }

    @Override
    public PageBean clonePage(String srcProjectKey, String srcPage, String dstPage, String title, Boolean includeTags, Boolean includeFiles) throws WikiOperationException
    {
        ApplicationUser user = wikiUserManager.getCurrentUser();
        // Loading through getPageBean means the caller needs read access to the source page, and
        // the source is rendered and its tags loaded. The loaded bean is then reused as the input
        // for the new page.
        PageBean bean = getPageBean(srcProjectKey, srcPage);
        bean.setName(dstPage);
        bean.setTitle(title);
        // Roles and groups are cleared on the bean, and the owner is set to the current user.
        // detectPageOwner prefers that owner whenever it carries a non-empty username.
        bean.setRoles(null);
        bean.setGroups(null);

        UserBean userBean = beanTransformationManager.transformToUserBean(user.getName(), user);

        bean.setOwner(userBean);

        // createPage resolves the project from the bean, which still names the source project. The
        // clone therefore lands in the same project and fails if dstPage already exists there.
        PageBean result = createPage(bean);

        if (includeFiles)
        {
            // bean.getPageId() still holds the source page's id, so this loop walks the source
            // page's attachment links. Only links marked as the last version are assigned to the
            // new page; older versions are not copied.
            for (AttachmentHasPages link : attachmentPersistence.getAttachmentsByPage(bean.getPageId()))
            {
                if (link.isLastVersion())
                {
                    attachmentPersistence.assignAttachmentToPage(link.getAttachment(), result.getPageId());
                }
            }
        }

        if (includeTags)
        {
            // The source bean's tags are added to the new page under the source project key, which
            // is where createPage placed it.
            tagService.addPageTag(srcProjectKey, dstPage, bean.getTags());
        }
        // The returned bean was read back before the copied tags were added, so the tags it
        // carries do not include them.
        return result;
    }
}
