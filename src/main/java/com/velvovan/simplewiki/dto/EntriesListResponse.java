package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * An rest object holds a collection of entries (changes, comments, watchers...).
 */
@XmlRootElement
@XmlSeeAlso({ChangeBean.class, CommentBean.class, UserBean.class})
public class EntriesListResponse<T> extends DefaultRestResponse {
    /**
     * JAXB sees the entries as plain objects, so the entry classes are listed in XmlSeeAlso for the
     * xml representation.
     */
    @XmlElement
    private Collection<T> entries;

    public Collection<T> getEntries() {
        return entries;
    }

    public void setEntries(Collection<T> entries) {
        this.entries = entries;
    }
}
