/*
 * Holds a user's username, full name, email and avatar URL for output as a user element. Identity
 * rests on the username alone, so equal beans can be deduplicated in hash-based collections.
 */
package com.velvovan.simplewiki.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An object holds user details for xml representation.
 */
@XmlRootElement(name = "user")
public class UserBean {
    private String username;
    private String fullName;
    private String email;
    private String avatarUrl;

    @XmlElement
    public String getUsername() {
        return username;
    }

    /**
     * equals and hashCode read the username, so set it before the bean goes into a hash-based set
     * or map.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    @XmlElement
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @XmlElement
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @XmlElement
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Two beans are equal when their usernames are, so a set of watchers holds each user once.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof UserBean)) {
            return false;
        }

        UserBean other = (UserBean) o;

        // A null username equals only another null username. Full name, email and avatar never
        // count, so two beans for one user with different details are equal.
        return this.username == null
                ? other.username == null
                : this.username.equals(other.username);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Built from the username only, matching equals. With a null username the hash is 23 * 5 +
        // 0 = 115.
        hash = 23 * hash + (this.username != null ? this.username.hashCode() : 0);
        return hash;
    }
}
