package com.velvovan.simplewiki.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the issues found by the issue picker for xml representation.
 */
@XmlRootElement
public class PickerResponse {
    @XmlElement
    private List<IssueInfo> issues;

    /**
     * JAXB needs a no-argument constructor.
     */
    public PickerResponse() {
    }

    public PickerResponse(List<IssueInfo> issues) {
        this.issues = issues;
    }
}
