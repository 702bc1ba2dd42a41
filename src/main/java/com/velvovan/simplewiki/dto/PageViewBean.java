/*
 * Records one view of a page for output as a pageView element. The page is named by project and
 * name, the viewer by a nested user bean and an address, and the moment by viewDate. Each
 * annotated getter with a non-null value becomes an element; null ones are left out.
 */
package com.velvovan.simplewiki.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds one view of a page for xml representation.
 */
@XmlRootElement(name = "pageView")
public class PageViewBean {
    private String pageProject;
    private String pageName;
    private Date viewDate;
    private UserBean user;
    /**
     * Kept as plain text and never parsed here.
     */
    private String ipAddress;

    @XmlElement
    public String getPageProject() {
        return pageProject;
    }

    public void setPageProject(String pageProject) {
        this.pageProject = pageProject;
    }

    @XmlElement
    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @XmlElement
    public Date getViewDate() {
        return viewDate;
    }

    public void setViewDate(Date viewDate) {
        this.viewDate = viewDate;
    }

    @XmlElement
    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    @XmlElement
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
