/*
 * Persists a password management setting with a description, an enabled flag and a configuration
 * kept as a JSON string, validated at class level by PasswordManagementCheck. The configuration
 * object is never held in a field: getConf rebuilds it from the JSON on each call and setConf
 * replaces the JSON.
 */
package org.apache.syncope.core.persistence.jpa.entity.am;

import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.syncope.common.lib.password.PasswordManagementConf;
import org.apache.syncope.core.persistence.api.entity.am.PasswordManagement;
import org.apache.syncope.core.persistence.common.validation.PasswordManagementCheck;
import org.apache.syncope.core.persistence.jpa.entity.AbstractProvidedKeyEntity;
import org.apache.syncope.core.provisioning.api.serialization.POJOHelper;

@Entity
@Table(name = JPAPasswordManagement.TABLE)
@PasswordManagementCheck
public class JPAPasswordManagement extends AbstractProvidedKeyEntity implements PasswordManagement {

    private static final long serialVersionUID = 5457779846065079998L;

    public static final String TABLE = "PasswordManagement";

    private String description;

    @NotNull
    private boolean enabled;

    @Lob
    private String jsonConf;

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public PasswordManagementConf getConf() {
        PasswordManagementConf conf = null;
        // A null, empty or whitespace-only column yields null instead of a deserialization
        // attempt.
        if (!StringUtils.isBlank(jsonConf)) {
            // Each call returns a new object, so edits to it are not saved unless passed back
            // through setConf.
            conf = POJOHelper.deserialize(jsonConf, PasswordManagementConf.class);
        }
        return conf;
    }

    @Override
    public void setConf(final PasswordManagementConf conf) {
        this.jsonConf = POJOHelper.serialize(conf);
    }

}
