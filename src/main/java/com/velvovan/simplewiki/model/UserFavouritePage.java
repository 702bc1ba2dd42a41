/*
 * Marks a page, by its id, as a favourite of the named user.
 */
package com.velvovan.simplewiki.model;

import net.java.ao.Entity;

public interface UserFavouritePage extends Entity, HasPageId {

    public String getUserName();

    public void setUserName(String userName);

}
