/*
 * Adds the attachment list beside the inherited success and error. The field carries the
 * annotation because the parent's access type binds only annotated members.
 */
package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.rest.DefaultRestResponse;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An rest object holds list of {@link AttachmentBean}'s.
 */
@XmlRootElement
public class AttachmentBeanList extends DefaultRestResponse {
    @XmlElement
    private List<AttachmentBean> attachments;

    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentBean> attachments) {
        this.attachments = attachments;
    }
}
