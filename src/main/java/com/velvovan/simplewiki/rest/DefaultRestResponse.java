package com.velvovan.simplewiki.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the outcome of a rest call for xml representation.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class DefaultRestResponse {
    /**
     * Only annotated members are bound. Subclasses inherit the access type, so each of them binds
     * either its annotated fields or its annotated getters, never both for one property.
     * success is a Boolean, so a response whose success was never set leaves it out.
     */
    @XmlElement
    private Boolean success;
    @XmlElement
    private String error;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
