/*
 * Carries one attachment's details as a plain bean that JAXB writes as an attachment element, one
 * child per annotated getter, filled through the setters. Id, size and date are objects, so an
 * unset one stays null and is left out rather than written as zero. Only lastVersion is primitive,
 * so it is always written, false by default.
 */
package com.velvovan.simplewiki.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds attachment details for xml representation.
 */
@XmlRootElement(name = "attachment")
public class AttachmentBean {
    private Integer id;
    private String fileName;
    private String url;
    private String mimeType;
    private Long fileSize;
    private Date dateAdded;
    /**
     * Nested as a whole user element, not just a name.
     */
    private UserBean user;
    /**
     * Whether this is the newest version of the file on the page.
     */
    private boolean lastVersion;

    @XmlElement
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlElement
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @XmlElement
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @XmlElement
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @XmlElement
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @XmlElement
    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    @XmlElement
    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * The getter is named isLastVersion, so the element is named lastVersion.
     */
    @XmlElement
    public boolean isLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(boolean lastVersion) {
        this.lastVersion = lastVersion;
    }
}
