/*
 * Persists a mapping tied to one ExternalResource and holding a list of RMappingItem entries,
 * narrowing the generic AbstractMapping item methods to that single item type. Each method that
 * accepts an item checks its runtime type and throws ClassCastException for any other
 * AbstractMappingItem before touching state. All of them then work on the one items list, which
 * getItems hands out directly. Items are cascaded and orphan-removed together with this entity,
 * and the serialization hooks set the detached state around default field writing and reading.
 */
package org.apache.syncope.core.persistence.beans.role;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.syncope.core.persistence.beans.AbstractMapping;
import org.apache.syncope.core.persistence.beans.AbstractMappingItem;
import org.apache.syncope.core.persistence.beans.ExternalResource;

@Entity
public class RMapping extends AbstractMapping {

    private static final long serialVersionUID = -4370284858054993282L;

    @Id
    private Long id;

    /**
     * The relation is stored through RMappingItem.mapping. Removing an item from this list deletes
     * it on flush because of orphanRemoval, and EAGER fetch loads every item together with the
     * mapping.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER, mappedBy = "mapping")
    private List<RMappingItem> items = new ArrayList<RMappingItem>();

    @OneToOne
    private ExternalResource resource;

    public Long getId() {
        return id;
    }

    /**
     * @return the resource
     */
    public ExternalResource getResource() {
        return resource;
    }

    /**
     * @param resource the resource to set
     */
    public void setResource(final ExternalResource resource) {
        this.resource = resource;
    }

    @Override
    public <T extends AbstractMappingItem> void setAccountIdItem(final T accountIdItem) {
        // Null passes this check and goes on to addAccountIdItem, while any other non-RMappingItem
        // is rejected before anything changes.
        if (accountIdItem != null && !(accountIdItem instanceof RMappingItem)) {
            throw new ClassCastException("accountIdItem is expected to be typed "
                    + "RMappingItem: " + accountIdItem.getClass().getName());
        }

        addAccountIdItem(accountIdItem);
    }

    /**
     * Get all items.
     *
     * @return list of items.
     */
    @Override
    public <T extends AbstractMappingItem> List<T> getItems() {
        // Returns the live list through an unchecked cast, so a caller's changes to it alter this
        // mapping's items directly.
        return (List<T>) items;
    }

    /**
     * Add to item list.
     *
     * @param anyTypeField item to be added
     * @return {@code true} if operation was successful, {@code false}
     * otherwise.
     */
    @Override
    public <T extends AbstractMappingItem> boolean addItem(final T anyTypeField) {
        if (anyTypeField != null && !(anyTypeField instanceof RMappingItem)) {
            throw new ClassCastException("items are expected to be typed "
                    + "RMappingItem: " + anyTypeField.getClass().getName());
        }

        // Null yields false with no change. An item already present by equals yields true without
        // being added again, so duplicates never enter the list. Otherwise the result of add is
        // returned.
        return anyTypeField != null
                && (items.contains((RMappingItem) anyTypeField) || items.add((RMappingItem) anyTypeField));
    }

    /**
     * Remove from items.
     *
     * @param anyTypeField to be removed.
     * @return <code>true</code> if the item was removed, <code>false</code>
     * otherwise.
     */
    @Override
    public <T extends AbstractMappingItem> boolean removeItem(final T anyTypeField) {
        if (anyTypeField != null && !(anyTypeField instanceof RMappingItem)) {
            throw new ClassCastException("items are expected to be typed "
                    + "RMappingItem: " + anyTypeField.getClass().getName());
        }

        // A null argument passes the type check and reaches List.remove, which returns false
        // unless a null element is held.
        return items.remove((RMappingItem) anyTypeField);
    }

    /**
     * Set items.
     *
     * @param anyTypeFields items.
     */
    @Override
    public <T extends AbstractMappingItem> void setItems(final List<T> anyTypeFields) {
        // Clearing first means a null or empty argument leaves the mapping with no items.
        items.clear();

        if (anyTypeFields != null && !anyTypeFields.isEmpty()) {
            T anyTypeField = anyTypeFields.iterator().next();

            // The type of the first element decides whether the whole list is accepted. addAll
            // then copies the references into the owned list rather than keeping the caller's
            // list.
            if (!(anyTypeField instanceof RMappingItem)) {
                throw new ClassCastException("items are expected to be typed "
                        + "RMappingItem: " + anyTypeField.getClass().getName());
            }

            items.addAll((List<RMappingItem>) anyTypeFields);
        }
    }

    private void writeObject(final java.io.ObjectOutputStream out)
            throws IOException {
        // The flag is read before defaultWriteObject, so it reflects the state at the start of
        // writing. Detached state is cleared afterwards only when the flag was true.
        final boolean useVersionFields = pcSerializing();
        out.defaultWriteObject();

        if (useVersionFields) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(final java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Detached state is set before the default field read restores the fields.
        pcSetDetachedState(DESERIALIZED);
        in.defaultReadObject();
    }
}
