/*
 * Declares the wiki page service that other services build on. It covers listing, saving,
 * creating, cloning, deleting and rendering pages, looking up pages and projects, and page-list
 * queries. Most lookups come in overloads taking a project key or a Project or project id. It also
 * carries the hooks other services attach to: before and after edit, and before delete, plus
 * setTagService for the link back from the tag service. The tag and topic services use getPage to
 * resolve a project key and page name into a Page whose id is then passed to persistence.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.PageBeanList;
import com.velvovan.simplewiki.dto.PageQuery;
import com.velvovan.simplewiki.dto.ProjectBean;
import com.velvovan.simplewiki.dto.SecurityEntities;
import com.velvovan.simplewiki.model.Page;

import java.util.Date;
import java.util.List;

public interface WikiService {
	List<String> listPageNames(String projectKey) throws WikiOperationException;
	List<String> listPageNames(Project p) throws WikiOperationException;
	List<Page> listPages(String projectKey) throws WikiOperationException;
	List<Page> listPages(Project p) throws WikiOperationException;
	List<Page> listPagesUpdatedSince(Date date) throws WikiOperationException;		
	PageBean savePage(PageBean pageBean) throws WikiOperationException;
	PageBean createPage(PageBean pageBean) throws WikiOperationException;
	void deletePage(String projectKey, String page) throws WikiOperationException;
	void deletePage(Project p, String page) throws WikiOperationException;
	void touch(Page page);
	
	boolean exists(String projectKey, String page) throws WikiOperationException;
	boolean exists(Project p, String page) throws WikiOperationException;
	
	String renderWiki(String wikiMarkup, String projectKey, String page) throws WikiOperationException;
	
	Page getPage(String projectKey, String page) throws WikiOperationException;
	Page getPage(Integer pageId) throws WikiOperationException;

    String getProjectName(String projectKey) throws WikiOperationException;
    
	/**
	 * TagServiceImpl calls this with a null query when it counts tags.
	 */
	PageBeanList getPagesList(String projectKey, PageQuery pageQuery) throws WikiOperationException;
	PageBeanList getPagesList(Long projectId, PageQuery pageQuery) throws WikiOperationException;
	PageBeanList getPagesList(PageQuery pageQuery) throws WikiOperationException;
	
	PageBean getPageBean(Long projectId, String pageName) throws WikiOperationException;
	PageBean getPageBean(String projectKey, String pageName) throws WikiOperationException;
	
	List<ProjectBean> getProjects() throws WikiOperationException;
	ProjectBean getProject(String projectKey) throws WikiOperationException;
	
	SecurityEntities getProjectRoles(String projectKey) throws WikiOperationException;
	
	/**
	 * TagServiceImpl's constructor calls this with itself.
	 */
	void setTagService(TagService tagService);
	
	void addBeforePageEditCallback(BeforePageEditCallback callback);
    void addAfterPageEditCallback(AfterPageEditCallback callback);
    /**
     * TagServiceImpl and TopicService register callbacks here to remove a page's tags and
     * navigation references before it is deleted.
     */
    void addBeforePageDeleteCallback(BeforePageDeleteCallback callback);
						
	/**
	 * TagServiceImpl calls this after every tag add or remove.
	 */
	void touchModificationParams(String projectKey, String page) throws WikiOperationException;
	
	PageBean clonePage(String srcProjectKey, String srcPage, String dstPage, String title, Boolean includeTags, Boolean includeFiles) throws WikiOperationException;
	
	
	/**
	 * Receives the stored page as it is before the edit together with the incoming bean, and may
	 * throw WikiOperationException.
	 */
	interface BeforePageEditCallback {
		void beforePageEdit(Page curPage, PageBean newPageBean, ApplicationUser currentUser) throws WikiOperationException;
	}

	/**
	 * Receives the page as it was before the edit, then the bean as it is after.
	 */
	interface AfterPageEditCallback {
		void afterPageEdit(Page previousPage, PageBean currentPage, ApplicationUser currentUser) throws WikiOperationException;
	}
	interface BeforePageDeleteCallback {
		/**
		 * Receives the Page model before its deletion, and may throw WikiOperationException.
		 */
		void beforePageDelete(Page page) throws WikiOperationException;

	}	
}
