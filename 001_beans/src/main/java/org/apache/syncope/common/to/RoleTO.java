package org.apache.syncope.common.to;

/**
 * The role template of a sync task: what a role created by the sync starts with.
 */
public class RoleTO {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
