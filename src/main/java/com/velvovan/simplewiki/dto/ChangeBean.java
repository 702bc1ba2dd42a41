/*
 * Holds one entry of a change history as a bean that JAXB writes as a change element, one child
 * per annotated getter. The identity fields say which event and which document changed. Type,
 * action and fieldType classify the change, userBean and changeDate say who made it and when, and
 * title, projectKey and pageName place it. Members a caller does not set stay null and are left
 * out, so one class serves every kind of change.
 */
package com.velvovan.simplewiki.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds one history change for xml representation.
 */
@XmlRootElement(name = "change")
public class ChangeBean {
    /**
     * eventId is unique across both history tables, while id is the id of the changed document
     * (page, comment, attachment...) kept as a String.
     */
    private String eventId;
    /**
     * Kept as text so ids of every document kind fit one element; compare it as a string, not a
     * number.
     */
    private String id;
    private String type;
    private String action;
    private String fieldType;
    /**
     * The getter is getUserBean, so this element is named userBean, unlike the user element in the
     * other beans.
     */
    private UserBean userBean;
    private Date changeDate;
    private String title;
    private String projectKey;
    private String pageName;
    /**
     * The values stay null unless they were requested. The raw values are set only for markup
     * fields, next to their rendered html.
     */
    private String oldValue;
    private String oldValueRaw;
    private String newValue;
    private String newValueRaw;

    @XmlElement
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @XmlElement
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @XmlElement
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @XmlElement
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    @XmlElement
    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    @XmlElement
    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    @XmlElement
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    @XmlElement
    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * For a markup field this holds rendered html, so a client that edits or diffs the source
     * should read oldValueRaw instead.
     */
    @XmlElement
    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    @XmlElement
    public String getOldValueRaw() {
        return oldValueRaw;
    }

    public void setOldValueRaw(String oldValueRaw) {
        this.oldValueRaw = oldValueRaw;
    }

    /**
     * As with oldValue, a markup field puts rendered html here and the source in newValueRaw.
     */
    @XmlElement
    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    @XmlElement
    public String getNewValueRaw() {
        return newValueRaw;
    }

    public void setNewValueRaw(String newValueRaw) {
        this.newValueRaw = newValueRaw;
    }
}
