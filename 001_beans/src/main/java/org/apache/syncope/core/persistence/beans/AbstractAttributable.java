/*
 * Declares the contract of an entity with a Long id whose attributes come in three lists: normal,
 * derived and virtual. Each list is handled by the same four operations: add and remove one
 * element, each answering with a boolean, and get or replace the whole list. The generic add and
 * remove accept any subtype of the matching base type, and the setters accept lists of any
 * subtype, so each subclass picks the concrete element types.
 */
package org.apache.syncope.core.persistence.beans;

import java.util.List;

/**
 * An owner of attributes: normal, derived and virtual ones, each kind typed by the subclass.
 */
public abstract class AbstractAttributable extends AbstractSysInfo {

    private static final long serialVersionUID = -1470384524937418245L;

    public abstract Long getId();

    public abstract <T extends AbstractAttr> boolean addAttr(T attribute);

    public abstract <T extends AbstractAttr> boolean removeAttr(T attribute);

    public abstract List<? extends AbstractAttr> getAttrs();

    public abstract void setAttrs(List<? extends AbstractAttr> attrs);

    public abstract <T extends AbstractDerAttr> boolean addDerAttr(T derAttribute);

    public abstract <T extends AbstractDerAttr> boolean removeDerAttr(T derAttribute);

    public abstract List<? extends AbstractDerAttr> getDerAttrs();

    public abstract void setDerAttrs(List<? extends AbstractDerAttr> derAttributes);

    public abstract <T extends AbstractVirAttr> boolean addVirAttr(T virAttribute);

    public abstract <T extends AbstractVirAttr> boolean removeVirAttr(T virAttribute);

    public abstract List<? extends AbstractVirAttr> getVirAttrs();

    public abstract void setVirAttrs(List<? extends AbstractVirAttr> virAttributes);
}
