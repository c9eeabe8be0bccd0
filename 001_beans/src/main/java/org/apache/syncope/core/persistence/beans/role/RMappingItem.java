/*
 * Persists one mapping item that belongs to an RMapping and holds the owning side of that relation
 * in its mapping field. The generic accessors are typed for any AbstractMapping subtype, but only
 * an RMapping or null can be stored. Serialization hooks set detached state around default reading
 * and writing.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.apache.syncope.core.persistence.beans.AbstractMapping;
import org.apache.syncope.core.persistence.beans.AbstractMappingItem;

@Entity
public class RMappingItem extends AbstractMappingItem {

    private static final long serialVersionUID = 2936446317887310833L;

    @Id
    private Long id;

    @ManyToOne
    private RMapping mapping;

    public Long getId() {
        return id;
    }

    /**
     * @return the mapping
     */
    public <T extends AbstractMapping> T getMapping() {
        // The cast is unchecked, so the caller's chosen type is only verified where the result is
        // used. A null mapping returns null.
        return (T) mapping;
    }

    /**
     * @param mapping the mapping to set
     */
    public <T extends AbstractMapping> void setMapping(final T mapping) {
        // Null is allowed and clears the link, while anything other than an RMapping throws before
        // the field changes.
        if (mapping != null && !(mapping instanceof RMapping)) {
            throw new ClassCastException("accountIdItem is expected to be typed "
                    + "RMapping: " + mapping.getClass().getName());
        }

        this.mapping = (RMapping) mapping;
    }

    private void writeObject(final java.io.ObjectOutputStream out)
            throws IOException {
        final boolean useVersionFields = pcSerializing();
        out.defaultWriteObject();

        if (useVersionFields) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        pcSetDetachedState(DESERIALIZED);
        in.defaultReadObject();
    }
}
