package com.velvovan.simplewiki.model;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;

@Preload
public interface PageView extends Entity {


    /**
     * The date the page was displayed at.
     */
    @NotNull
    public Date getViewDate();

    /**
     * Indexed for per-user lookups, but nullable, unlike the page name and project columns.
     */
    @Indexed
    public String getUser();

    /**
     * The IP address of the user that viewed the page.
     */
    public String getIpAddress();

    /**
     * The name of the page that was viewed.
     */
    @NotNull
    @Indexed
    public String getPageName();

    /**
     * The key of the project containing the page that was viewed.
     */
    @NotNull
    public String getPageProject();
}
