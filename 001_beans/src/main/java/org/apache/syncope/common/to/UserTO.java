package org.apache.syncope.common.to;

/**
 * The user template of a sync task: what a user created by the sync starts with.
 */
public class UserTO {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }
}
