/*
 * Page permission checks, with pages addressed either by project key and name or by numeric id:
 * read access in general or for a named user, write access, and removal of a page's permissions.
 * Every method may throw WikiOperationException.
 */
package com.velvovan.simplewiki.permission;

import com.velvovan.simplewiki.WikiOperationException;

public interface WikiPermissionManager {
	
	public boolean hasWriteAccessToPage(String projectKey, String pageName) throws WikiOperationException;
	
	public boolean hasWriteAccessToPage(Integer pageID) throws WikiOperationException;
	
	public boolean hasAccessToPage(String projectKey, String pageName) throws WikiOperationException;

    boolean hasAccessToPageForUser(String projectKey, String pageName, String username) throws WikiOperationException;

    public boolean hasAccessToPage(Integer pageID) throws WikiOperationException;
	
	public void removePagePermission(String projectKey, String pageName) throws WikiOperationException;

}
