/*
 * Turns Jira's authentication context, permission manager and project service, together with the
 * SAL user manager, into the project-level checks the wiki uses. Overloads without a user argument
 * take the logged-in user from the authentication context and pass it down to the (project, user)
 * forms. Read means the BROWSE project permission, write means the create-issues permission, and
 * admin means the global ADMINISTER permission. Key- and id-based overloads first resolve the
 * project through the project service as that user. System-admin status comes from the SAL user
 * manager, looked up by user name.
 */
package com.velvovan.simplewiki.permission;

import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.user.UserManager;

import java.util.Collection;

public class WikiUserManager {

	/** Legacy numeric id of the "create issues" project permission. */
	private static final int CREATE_ISSUE_PERMISSION = 11;

	private final PermissionManager permissionManager;
	private final JiraAuthenticationContext authenticationContext;
	private final UserManager userManager;
	private final ProjectService projectService;
	private final com.atlassian.jira.user.util.UserManager jiraUserManager;

	public WikiUserManager(final PermissionManager permissionManager,
			final JiraAuthenticationContext authenticationContext,
			final UserManager userManager,
			final ProjectService projectService, com.atlassian.jira.user.util.UserManager jiraUserManager) {
        this.jiraUserManager = jiraUserManager;
        this.permissionManager = permissionManager;
		this.authenticationContext = authenticationContext;
		this.userManager = userManager;
		this.projectService = projectService;
	}

	/**
	 * Global ADMINISTER permission, which is a separate check from the system-admin test in
	 * isSysAdmin.
	 */
	public boolean hasAdminAccess(final ApplicationUser user) {
		return permissionManager.hasPermission(Permissions.ADMINISTER,user);
	}

	public boolean hasReadAccess(final Long projectId) {
		final ApplicationUser user = getCurrentUser();
		final Project project=projectService.getProjectById(user, projectId).getProject();
		return hasReadAccess(project);
	}
	
	public boolean hasReadAccess(final String projectKey) {
		final ApplicationUser user = getCurrentUser();
		return hasReadAccess(projectKey, user);
	}

    /**
     * The project is looked up as the given user. An invalid result, such as an unknown or hidden
     * key, yields false before any permission check.
     */
    public boolean hasReadAccess(final String projectKey, final ApplicationUser user) {
		final ProjectService.GetProjectResult getProjectResult=projectService.getProjectByKey(user, projectKey);

		if (!getProjectResult.isValid()) {
			return false;
		}
		final Project project=getProjectResult.getProject();
		return hasReadAccess(project, user);
	}

	public boolean hasReadAccess(final Project project) {
		final ApplicationUser user = getCurrentUser();
		return hasReadAccess(project, user);
	}

	public boolean hasAdminAccess() {
		final ApplicationUser currentUser=this.getCurrentUser();
		return hasAdminAccess(currentUser);
	}

	public ApplicationUser getCurrentUser() {
		return authenticationContext.getUser();
	}

	public boolean hasReadAccess(final Project contextProject,
			final ApplicationUser user) {
		return permissionManager.hasPermission(Permissions.BROWSE,contextProject,user);
	}

	public boolean hasWriteAccess(final Long projectId) {
		final ApplicationUser user = getCurrentUser();
		final Project project=projectService.getProjectById(user, projectId).getProject();
		return hasWriteAccess(project);
	}

	public boolean hasWriteAccess(final String projectKey) {
		final ApplicationUser user = getCurrentUser();
		final Project project=projectService.getProjectByKey(user, projectKey).getProject();
		return hasWriteAccess(project);
	}

	public boolean hasWriteAccess(final Project project) {
		final ApplicationUser user = getCurrentUser();
		return hasWriteAccess(project, user);
	}
	
	/**
	 * Uses the overload of hasPermission that takes a numeric permission id.
	 */
	public boolean hasWriteAccess(final Project project, final ApplicationUser user) {
		return permissionManager.hasPermission(CREATE_ISSUE_PERMISSION,project,user);
	}

	/**
	 * Scans users in the order the Jira user manager returns them, stops at the first one the SAL
	 * manager reports as a system admin, and returns null when none is found.
	 */
	public ApplicationUser getSystemAdmin() {
		ApplicationUser adminUser = null;

		// Get all users
		final Collection<ApplicationUser> users=jiraUserManager.getAllApplicationUsers();

		// Loop through users
		for (final ApplicationUser user : users) {
			// Check if it's a sys admin
			if (userManager.isSystemAdmin(user.getName())) {
				// Found our sysadmin
				adminUser = user;
				break;
			}
		}
		return adminUser;
	}

	/**
	 * Tests the logged-in user's name against the SAL system-admin check.
	 */
	public boolean isSysAdmin() {
		final ApplicationUser user= this.getCurrentUser();
		return userManager.isSystemAdmin(user.getName());
	}

	public boolean isSysAdmin(final ApplicationUser user) {
		return userManager.isSystemAdmin(user.getName());
	}
}
