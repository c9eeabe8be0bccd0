/*
 * Stores an OIDC provider's JSON Web Key Set as a required binary large object and its custom
 * scopes as a JSON string. Callers work with a transient map from scope name to a set of strings;
 * lifecycle callbacks write that map into the JSON column before each insert or update and rebuild
 * it after each load, insert or update.
 */
package org.apache.syncope.core.persistence.jpa.entity.am;

import com.fasterxml.jackson.core.type.TypeReference;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.PostLoad;
import jakarta.persistence.PostPersist;
import jakarta.persistence.PostUpdate;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.syncope.core.persistence.api.entity.am.OIDCOpEntity;
import org.apache.syncope.core.persistence.jpa.entity.AbstractGeneratedKeyEntity;
import org.apache.syncope.core.provisioning.api.serialization.POJOHelper;

@Entity
@Table(name = JPAOIDCOpEntity.TABLE)
public class JPAOIDCOpEntity extends AbstractGeneratedKeyEntity implements OIDCOpEntity {

    private static final long serialVersionUID = 47352617217394093L;

    public static final String TABLE = "OIDCOpEntity";

    protected static final TypeReference<HashMap<String, Set<String>>> CUSTOMSCOPES_TYPEREF =
            new TypeReference<HashMap<String, Set<String>>>() {
    };

    @Column(nullable = false)
    @Lob
    private byte[] jwks;

    /**
     * Custom scopes in JSON format, used to persist the custom scopes map.
     */
    @Lob
    private String customScopes;

    @Transient
    private Map<String, Set<String>> customScopesMap = new HashMap<>();

    @Override
    public byte[] getJWKS() {
        return jwks;
    }

    @Override
    public void setJWKS(final byte[] jwks) {
        // Stores a copy, so later changes to the caller's array do not alter the entity.
        this.jwks = ArrayUtils.clone(jwks);
    }

    @Override
    public Map<String, Set<String>> getCustomScopes() {
        // Returns the live map; changes made to it reach the database only through map2json on the
        // next persist or update.
        return customScopesMap;
    }

    protected void json2map(final boolean clearFirst) {
        if (clearFirst) {
            getCustomScopes().clear();
        }
        if (customScopes != null) {
            getCustomScopes().putAll(POJOHelper.deserialize(customScopes, CUSTOMSCOPES_TYPEREF));
        }
    }

    @PostLoad
    public void postLoad() {
        // No clearing needed, since a freshly loaded instance starts with an empty map.
        json2map(false);

    }

    @PostPersist

    @PostUpdate
    public void postSave() {
        // Clears, then rebuilds from the JSON just written, so the map holds exactly the stored
        // entries.
        json2map(true);

    }

    @PrePersist

    @PreUpdate
    public void map2json() {
        customScopes = POJOHelper.serialize(getCustomScopes());

    }

}
