/*
 * Decides whether the logged-in user, or a user given by name, may read or write a wiki page, and
 * fills a page bean with the page's permission entries and a write flag. The public read and write
 * checks load the page by project key and name or by id, then run one private chain for reading
 * and one for writing. Reading passes on the public-page setting, system admin, owner or a
 * matching role or group entry, once project browse access is confirmed. Writing first requires
 * the whole read chain and then an entry at WRITE level. For both, a page with no entries is open
 * to any user who got that far.
 */
package com.velvovan.simplewiki.permission;

import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.PageBeanDecorator;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.WikiPermissionException;
import com.velvovan.simplewiki.WikiPluginProperties;
import com.velvovan.simplewiki.dto.GroupBean;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.dto.RoleBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.model.PageGroup;
import com.velvovan.simplewiki.model.PagePermission;
import com.velvovan.simplewiki.model.PermissionLevel;
import com.velvovan.simplewiki.persistence.PagePermissionPersistence;
import com.velvovan.simplewiki.persistence.PagePersistence;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Serves both as the permission checker and as a page bean decorator, so decorate reuses the same
 * write chain the REST of the plugin calls directly.
 */
public class WikiPermissionManagerImpl implements WikiPermissionManager,
		PageBeanDecorator {
	private final WikiUserManager wikiUserManager;
	private final ProjectService projectService;
	/**
	 * Holds per-page group entries. The qualifier keeps it apart from the role store, which is
	 * injected with the same type.
	 */
	private final PagePermissionPersistence groupPermissionPersistence;
	private final PagePermissionPersistence rolePermissionPersistence;
	private final PagePersistence wikiPersistenceService;
	private final ProjectRoleManager projectRoleManager;
	private final GroupManager groupManager;
	private final UserManager userManager;
	private final WikiPluginProperties wikiPluginProperties;
	public WikiPermissionManagerImpl(final WikiUserManager wikiUserManager,
			final ProjectService projectService,
			@Qualifier(value="wikiPersistenceService")final PagePersistence wikiPersistenceService,
			@Qualifier(value="groupPersistenceService")final PagePermissionPersistence groupPermissionPersistence,
			@Qualifier(value="rolePersistenceService")final PagePermissionPersistence rolePermissionPersistence,
			final ProjectRoleManager projectRoleManager,
			final GroupManager groupManager,
			final UserManager userManager,
			final WikiPluginProperties wikiPluginProperties) {

		this.wikiUserManager = wikiUserManager;
		this.projectService = projectService;
		this.wikiPersistenceService = wikiPersistenceService;
		this.projectRoleManager = projectRoleManager;
		this.groupPermissionPersistence = groupPermissionPersistence;
		this.rolePermissionPersistence = rolePermissionPersistence;
		this.groupManager = groupManager;
		this.userManager = userManager;
		this.wikiPluginProperties = wikiPluginProperties;
	}

	/* (non-Javadoc)
	 * @see com.velvovan.simplewiki.permission.WikiPermissionManager#hasWriteAccessToPage(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasWriteAccessToPage(final String projectKey, final String pageName) {
		final Page page= wikiPersistenceService.getPage(projectKey, pageName);
		return hasWriteAccessToPage(page);
	}

	/* (non-Javadoc)
	 * @see com.velvovan.simplewiki.permission.WikiPermissionManager#hasWriteAccessToPage(java.lang.Integer)
	 */
	@Override
	public boolean hasWriteAccessToPage(final Integer pageId) {
		final Page page= wikiPersistenceService.getById(pageId);
		return hasWriteAccessToPage(page);
	}

	/**
	 * @param page the page to check, a missing page counts as writable
	 * @return whether the current user may write the page
	 */
	private boolean hasWriteAccessToPage(final Page page) {
		if(page==null) {
			return true;
		}

		final ApplicationUser user= wikiUserManager.getCurrentUser();
		// An anonymous user is refused write even on a page open to anonymous readers, so public
		// pages stay read-only for them.
		if(user==null && page.isAnonymousAllowed()) {
			return false;
		}

		if(!wikiUserManager.hasReadAccess(page.getProjectKey())) {
			return false;
		}

		// Write implies read: the full read chain runs for the current user, so role or group
		// entries that exclude the user block writing before the admin and owner shortcuts below
		// are reached.
		if(!hasAccessToPage(page))
		{
			return false;
		}

		// System admin and owner are only checked after project browse access and page read access
		// have already passed.
		if(wikiUserManager.isSysAdmin()) {
			return true;
		}

		if(user.getName().equals(page.getOwner())) {
			return true;
		}

		// Each entry carries a level, and one role or group may appear in several entries with
		// different levels.
		final List<PagePermission> roles= rolePermissionPersistence.getPagePermissionLevels(page.getID());
		final List<PageGroup> groups= groupPermissionPersistence.getPagePermissionLevels(page.getID());

		// With no entries at all, any user who passed the read checks may write.
		if(roles.isEmpty() && groups.isEmpty()) {
			return true;
		}
		final ProjectService.GetProjectResult project=this.projectService.getProjectByKey(user, page.getProjectKey());

		// A matching role grants write only through an entry at WRITE level. The loop keeps going
		// after a READ match, so entries (role 10, READ) and (role 10, WRITE) still grant write on
		// the second.
		for (final PagePermission role : roles) {
			final ProjectRole projectRole= projectRoleManager.getProjectRole(role.getRoleId());
			if(projectRole != null && projectRoleManager.isUserInProjectRole(user, projectRole, project.getProject())) {
				if(role.getPermissionLevel() == PermissionLevel.WRITE) {
					return true;
				}
			}
		}

		for (final PageGroup group : groups) {
			if(groupManager.isUserInGroup(user.getName(), group.getGroupName())) {
				if(group.getPermissionLevel() == PermissionLevel.WRITE) {
					return true;
				}
			}
		}

		// Reached when the user matches no entries, or only entries below WRITE.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.velvovan.simplewiki.permission.WikiPermissionManager#hasAccessToPage(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean hasAccessToPage(final String projectKey, final String pageName) throws WikiOperationException {
		final Page page= wikiPersistenceService.getPage(projectKey, pageName);
		return hasAccessToPage(page);
	}
	
	@Override
	public boolean hasAccessToPageForUser(final String projectKey, final String pageName, final String username) throws WikiOperationException {
		final Page page= wikiPersistenceService.getPage(projectKey, pageName);
		return hasAccessToPageForUser(page, this.userManager.getUserByName(username));
	}


	/* (non-Javadoc)
	 * @see com.velvovan.simplewiki.permission.WikiPermissionManager#hasAccessToPage(java.lang.Integer)
	 */
	@Override
	public boolean hasAccessToPage(final Integer pageId) throws WikiOperationException {
		final Page page= wikiPersistenceService.getById(pageId);
		return hasAccessToPage(page);
	}	
	
	private boolean hasAccessToPage(final Page page) {
		return hasAccessToPageForUser(page, wikiUserManager.getCurrentUser());
	}
	
	/**
	 * A null page is never readable. Unlike the write chain, which treats a missing page as
	 * writable.
	 */
	private boolean hasAccessToPageForUser(final Page page, ApplicationUser currentUser) {

		if(page==null) {
			return false;
		}

		// Pages flagged for anonymous access are readable by anyone, including anonymous users,
		// but only while the plugin-wide public pages setting is on.
		if(page.isAnonymousAllowed() && wikiPluginProperties.getEnablePublicPages()) {
			return true;
		}
		
		if(currentUser==null) {
			return false;
		}

		// System admin and owner pass before the project browse check, so they can read the page
		// even without browse access to its project.
		if(wikiUserManager.isSysAdmin(currentUser)) {
			return true;
		}

		if(currentUser.getName().equals(page.getOwner())) {
			return true;
		}

		if(!wikiUserManager.hasReadAccess(page.getProjectKey(),currentUser))
		{
			return false;
		}

		// Only role ids and group names are loaded here, not levels, so an entry at any level
		// grants read.
		final Set<Long> roles= rolePermissionPersistence.getPagePermission(page.getID());
		final Set<String> groups= groupPermissionPersistence.getPagePermission(page.getID());

		if(roles.isEmpty() && groups.isEmpty()) {
			return true;
		}

		// The project is resolved as the checked user, to test role membership within that
		// project.
		final ProjectService.GetProjectResult project=this.projectService.getProjectByKey(currentUser, page.getProjectKey());
        for (Long roleId : roles) {
            final ProjectRole projectRole = projectRoleManager.getProjectRole(roleId);
            if (projectRole != null) {
                if (projectRoleManager.isUserInProjectRole(currentUser, projectRole, project.getProject())) {
                    return true;
                }
            }
        }
		for (final String groupName : groups) {
			if(groupManager.isUserInGroup(currentUser.getName(), groupName)) {
				return true;
				}
		}
		return false;
	}

	@Override
	public void decorate(final PageBean pageBean, final Page page, final BeanTransformationManager manager) {
		
        // Entries are merged per group name, so (dev, READ) and (dev, WRITE) become one bean "dev"
        // with levels {READ, WRITE}.
        final List<PageGroup> unsortedGroups = groupPermissionPersistence.getPagePermissionLevels(page.getID());
        final Map<String, GroupBean> groups = new HashMap<String, GroupBean>();
        
        for (final PageGroup group : unsortedGroups) {
            // Entries for groups that no longer exist are dropped and never reach the bean.
            if (!this.groupManager.groupExists(group.getGroupName())) {
                //dangling group
                continue;
            }

            Set<String> permissionLevels = null;
            if (!groups.containsKey(group.getGroupName())) {
                final GroupBean bean = new GroupBean();
                bean.setId(group.getGroupName());
                permissionLevels = new HashSet<String>();
                bean.setPermissionLevel(permissionLevels);
                groups.put(group.getGroupName(), bean);
            } else {
                final GroupBean bean = groups.get(group.getGroupName());
                permissionLevels = bean.getPermissionLevel();
            }            
            // Levels are stored by their enum toString, and the set absorbs duplicate entries.
            permissionLevels.add(group.getPermissionLevel().toString());
        }
        final List<PagePermission> unsortedRoles = rolePermissionPersistence.getPagePermissionLevels(page.getID());
        final Map<Long, RoleBean> roles = new HashMap<Long, RoleBean>();

        for (final PagePermission role : unsortedRoles) {
        	Set<String> permissionLevels;
            // The role is looked up only when its id is first seen. Later entries for that id
            // reuse the bean already built.
            if (!roles.containsKey(role.getRoleId())) {
            	final ProjectRole projectRole= projectRoleManager.getProjectRole(role.getRoleId());

                // Role ids that no longer resolve are left out, so every role bean has a name.
                if (projectRole == null) {
                    //dangling Role
                    continue;
                }

                final RoleBean bean = new RoleBean();
                bean.setId(role.getRoleId());
                bean.setName(projectRole.getName());
                permissionLevels = new HashSet<String>();
                bean.setPermissionLevel(permissionLevels);
                roles.put(role.getRoleId(), bean);
            } else {
                final RoleBean bean = roles.get(role.getRoleId());
                permissionLevels = bean.getPermissionLevel();
            }
            
            permissionLevels.add(role.getPermissionLevel().toString());
        }
        
        // Values come from a HashMap, so the order of roles and groups in the bean is not defined.
        pageBean.setRoles(roles.values());
		
		pageBean.setGroups(groups.values());

		// Flags are only ever set to TRUE here. Otherwise they keep whatever value the bean
		// already had.
		if(pageBean.hasSecurityAssigned()) {
			pageBean.setSecured(Boolean.TRUE);
		}

		// Reloads the page by key and name and runs the full write chain for the logged-in user.
		if(hasWriteAccessToPage(page.getProjectKey(), page.getName())) {
			pageBean.setCanWrite(Boolean.TRUE);
		}
	}



	/* (non-Javadoc)
	 * @see com.velvovan.simplewiki.permission.WikiPermissionManager#removePagePermission(java.lang.String, java.lang.String)
	 */
	@Override
	public void removePagePermission(final String projectKey, final String pageName) throws WikiOperationException {
		final Page page= wikiPersistenceService.getPage(projectKey, pageName);

		// Removing entries requires both read and write access to the page.
		if(!hasAccessToPage(projectKey, pageName) || !hasWriteAccessToPage(page)) {
			throw new WikiPermissionException("Invalid permission");
		}
		// Both role and group entries are deleted, which leaves the page with no entries. Both
		// chains then treat it as open to anyone with project browse access.
		rolePermissionPersistence.deletePagePermission(page.getID());
		groupPermissionPersistence.deletePagePermission(page.getID());
	}
}
