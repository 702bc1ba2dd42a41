package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.permission.HasPermissionLevels;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the permission levels of a group on a page for xml representation.
 */
@XmlRootElement(name = "group")
public class GroupBean implements HasPermissionLevels {
    /**
     * The id is the group name.
     */
    private String id;
    private Set<String> permissionLevel;

    @XmlElement
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    @XmlElement
    public Set<String> getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public void setPermissionLevel(Set<String> permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}
