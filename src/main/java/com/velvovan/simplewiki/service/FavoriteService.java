/*
 * Stores per-user favourite flags for wiki pages and shows them on page beans. Adding and removing
 * resolve the page by project and name, then write a true or false flag for the current user. When
 * a page bean is built, decorate reads the flag back. Because the constructor registers the
 * service as a before-delete callback, all favourites of a page are cleared before the page is
 * removed.
 */
package com.velvovan.simplewiki.service;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.velvovan.simplewiki.BeanTransformationManager;
import com.velvovan.simplewiki.PageBeanDecorator;
import com.velvovan.simplewiki.WikiOperationException;
import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Page;
import com.velvovan.simplewiki.persistence.UserFavouritePersistence;

public class FavoriteService implements PageBeanDecorator, WikiService.BeforePageDeleteCallback {

	private final WikiService wikiService;

	private final JiraAuthenticationContext authenticationContext;

	private final UserFavouritePersistence userFavouritePersistence;

	public FavoriteService(WikiService wikiService, JiraAuthenticationContext authenticationContext,
			UserFavouritePersistence userFavouritePersistence) {
		this.wikiService = wikiService;
		this.authenticationContext = authenticationContext;
		this.userFavouritePersistence = userFavouritePersistence;

		// Registration comes after the fields are assigned, so a delete that arrives right away
		// already finds userFavouritePersistence set.
		wikiService.addBeforePageDeleteCallback(this);
	}

	public void addPageToFavorites(String projectKey, String page) throws WikiOperationException {
		ApplicationUser user = authenticationContext.getUser();
		Page model = wikiService.getPage(projectKey, page);
		// Passes true. removePageFromFavorites makes the same call with false.
		userFavouritePersistence.setFavouritePageForUser(model.getID(), user.getName(), true);
	}

	public void removePageFromFavorites(String projectKey, String page) throws WikiOperationException {
		ApplicationUser user = authenticationContext.getUser();
		Page model = wikiService.getPage(projectKey, page);
		userFavouritePersistence.setFavouritePageForUser(model.getID(), user.getName(), false);
	}
	
    @Override
    public void decorate(PageBean pageBean, Page page, BeanTransformationManager manager) {
        ApplicationUser user = authenticationContext.getUser();
        // When the condition holds, the bean's favourite flag comes from persistence for this page
        // ID and user name. Otherwise the bean keeps whatever favourite value it already had.
        if (!page.isAnonymousAllowed() || user != null) {
            pageBean.setFavorite(userFavouritePersistence.isFavouritePageForUser(page.getID(), user.getName()));
        }
        
    }
    
    @Override
    public void beforePageDelete(Page model) throws WikiOperationException {
        // Runs before the page is removed, while its ID still identifies the favourites to delete.
        userFavouritePersistence.deletePageFavourites(model.getID());
    }
}
