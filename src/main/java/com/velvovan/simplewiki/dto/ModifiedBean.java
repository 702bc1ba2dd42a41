/*
 * REST response adding a modification date and the modifying user to what DefaultRestResponse
 * carries.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds modify details for xml representation.
 */
@XmlRootElement(name = "modified")
public class ModifiedBean extends DefaultRestResponse {
    /**
     * The date is held as a String, so it must be formatted before it is set; nothing here parses
     * or validates it.
     */
    @XmlElement
    private String modifiedDate;
    @XmlElement
    private UserBean modifiedUser;

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public UserBean getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(UserBean modifiedUser) {
        this.modifiedUser = modifiedUser;
    }
}
