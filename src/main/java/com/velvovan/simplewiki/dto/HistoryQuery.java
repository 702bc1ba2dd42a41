/*
 * Query body for history lookups, with start and maxCount values plus filters by project key, page
 * name, update date conditions and user. FIELD access makes JAXB bind the private fields directly,
 * so the accessors play no part in XML mapping. A package-visible sample instance is filled in the
 * static block.
 */
package com.velvovan.simplewiki.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Rest object which represents history query
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class HistoryQuery
{
    /**
     * Boxed Integers stay null when the request omits them, so readers must handle null rather
     * than expect 0.
     */
    private Integer start;
    private Integer maxCount;
    private String projectKey;
    private String page;
    /**
     * Each DateCondition carries its own operator and dates; the sample below leaves this list
     * null.
     */
    private List<DateCondition> updateDates;
    private String user;

    public Integer getStart()
    {
        return start;
    }

    public void setStart(Integer start)
    {
        this.start = start;
    }

    public Integer getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount)
    {
        this.maxCount = maxCount;
    }
    
    public String getProjectKey()
    {
        return projectKey;
    }

    public void setProjectKey(String projectKey)
    {
        this.projectKey = projectKey;
    }

    public String getPage()
    {
        return page;
    }

    public void setPage(String page)
    {
        this.page = page;
    }

    public List<DateCondition> getUpdateDates()
    {
        return updateDates;
    }

    public void setUpdateDates(List<DateCondition> updateDates)
    {
        this.updateDates = updateDates;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * The sample sets start 20, maxCount 10, page, project key and user, but no date conditions.
     */
    static final HistoryQuery EXAMPLE = new HistoryQuery();
    static
    {
        EXAMPLE.maxCount = 10;
        EXAMPLE.page = "Page Name";
        EXAMPLE.projectKey = "PRJCT";
        EXAMPLE.start = 20;
        EXAMPLE.user = "username";
    }
}
