/*
 * Declares storage operations for per-user favourite pages: checking, setting or clearing a
 * favourite, deleting a page's favourites, and listing a user's favourites.
 */
package com.velvovan.simplewiki.persistence;

import java.util.List;

public interface UserFavouritePersistence {

    boolean isFavouritePageForUser(Integer pageId, String user);

    void setFavouritePageForUser(Integer pageId, String user, Boolean favourite);

    void deletePageFavourites(Integer pageId);

    public List<Integer> getFavoritePagesForUser(String user);
}
