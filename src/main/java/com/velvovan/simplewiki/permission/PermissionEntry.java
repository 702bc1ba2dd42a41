/*
 * Value object pairing an id, which is a group name or a role id as text, with a level; sets of
 * these are compared to find added and removed restrictions.
 */
package com.velvovan.simplewiki.permission;

import com.velvovan.simplewiki.model.PermissionLevel;

public class PermissionEntry {

    private String id;
    private PermissionLevel level;

    public PermissionEntry(String id, PermissionLevel level) {
        this.id = id;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public PermissionLevel getPermissionLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o instanceof PermissionEntry))
            return false;

        PermissionEntry other = (PermissionEntry)o;

        // Both the id and the level must match, so one group at READ and at WRITE gives two
        // distinct entries; other.id must not be null.
        return (other.id.equals(this.id)) && other.level.equals(this.level);

    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, which the HashSet contains and remove calls
        // in the callbacks depend on.
        int hash = 5;
        hash = 23 * hash + (this.id != null ? this.id.hashCode() : 0);
        hash = 23 * hash + (this.level != null ? this.level.hashCode() : 0);
        return hash;
    }

}
