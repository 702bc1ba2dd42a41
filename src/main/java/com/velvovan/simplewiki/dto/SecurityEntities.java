package com.velvovan.simplewiki.dto;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the groups and project roles a page can be restricted to for xml
 * representation.
 */
@XmlRootElement
public class SecurityEntities {
    /**
     * Group names, and project role names by role id.
     */
    private Set<String> groups;
    private Map<Long, String> roles;
    private boolean admin;

    @XmlElement
    public Set<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups;
    }

    @XmlElement
    public Map<Long, String> getRoles() {
        return roles;
    }

    public void setRoles(Map<Long, String> roles) {
        this.roles = roles;
    }

    @XmlElement
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
