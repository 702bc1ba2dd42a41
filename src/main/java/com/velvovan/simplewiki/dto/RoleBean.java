package com.velvovan.simplewiki.dto;

import com.velvovan.simplewiki.permission.HasPermissionLevels;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds the permission levels of a project role on a page for xml representation.
 */
@XmlRootElement(name = "role")
public class RoleBean implements HasPermissionLevels {
    /**
     * The id is the project role id; the name is only for display.
     */
    private Long id;
    private String name;
    private Set<String> permissionLevel;

    @XmlElement
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
