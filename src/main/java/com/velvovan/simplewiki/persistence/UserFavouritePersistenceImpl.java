/*
 * Implements favourite storage with UserFavouritePage rows, each pairing a page id with a user
 * name. Most lookups go through the private query builders, which match on page id and, where
 * needed, user name. The flag setter creates a row only when none exists for the pair.
 */
package com.velvovan.simplewiki.persistence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.velvovan.simplewiki.model.UserFavouritePage;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

public class UserFavouritePersistenceImpl implements UserFavouritePersistence {

    private ActiveObjects ao;

    public UserFavouritePersistenceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    private Query buildQueryByPageIdAndUser(Integer pageId, String user) {
        return Query.select().where("PAGE_ID = ? AND USER_NAME = ?", pageId, user);
    }

    private Query buildQueryByPageId(Integer pageId) {
        return Query.select().where("PAGE_ID = ?", pageId);
    }

    /**
     * A page counts as a favourite when at least one matching row exists.
     */
    public boolean isFavouritePageForUser(Integer pageId, String user) {
        Query query = buildQueryByPageIdAndUser(pageId, user);
        UserFavouritePage[] favourites = ao.find(UserFavouritePage.class, query);
        return favourites.length > 0;
    }

    /**
     * A null flag changes nothing. False deletes every matching row, and true creates a row only
     * when none exists, so calling it twice with true leaves one row.
     */
    public void setFavouritePageForUser(Integer pageId, String user, Boolean favourite) {

        if (favourite == null) return;

        Query query = buildQueryByPageIdAndUser(pageId, user);
        UserFavouritePage[] favourites = ao.find(UserFavouritePage.class, query);

        if (!favourite) {
            // Delete the favourite
            ao.delete(favourites);
        } else if (favourites.length == 0) {
            UserFavouritePage model = ao.create(UserFavouritePage.class);
            model.setUserName(user);
            model.setPageId(pageId);
            model.save();
        }
    }

    public void deletePageFavourites(Integer pageId) {
        final Query query = buildQueryByPageId(pageId);
        final UserFavouritePage[] favourites = ao.find(UserFavouritePage.class, query);
        ao.delete(favourites);
    }

    /**
     * Returns page ids in the order ActiveObjects finds the rows, with a repeat for each extra row
     * stored for the same page.
     */
    public List<Integer> getFavoritePagesForUser(String user) {

        List<Integer> ids = new ArrayList<Integer>();
        Query query = Query.select().where("USER_NAME = ?", user);
        for (final UserFavouritePage userFavouritePage : ao.find(UserFavouritePage.class, query)) {
            ids.add(userFavouritePage.getPageId());
        }
        return ids;
    }
}
