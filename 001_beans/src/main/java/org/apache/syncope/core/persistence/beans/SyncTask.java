package org.apache.syncope.core.persistence.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.syncope.common.to.RoleTO;
import org.apache.syncope.common.to.UserTO;
import org.apache.syncope.core.persistence.validation.entity.SyncTaskCheck;
import org.apache.syncope.core.util.XMLSerializer;

/**
 * Task for executing Synchronization via configured connectors.
 * <p/>
 * @see SchedTask
 */
@Entity
@SyncTaskCheck
public class SyncTask extends SchedTask implements PersistenceCapable {

    private static final long serialVersionUID = -4141057723006682562L;

    @ManyToOne
    private ExternalResource resource;

    @Lob
    private String userTemplate;

    @Lob
    private String roleTemplate;

    /**
     * Perform create in the event of a sync
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer performCreate;

    /**
     * Perform update in the event of a sync
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer performUpdate;

    /**
     * Perform delete in the event of a sync
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer performDelete;

    /**
     * Perform synchronization of suspended status
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer syncStatus;

    /**
     * Fetch all the remote resources (overriding the last sync time in the case of update) during a sync in order to
     * detect deletions/suspensions/reactivations.
     */
    @Basic
    @Min(0)
    @Max(1)
    private Integer fullReconciliation;

    /**
     * Class name for performing synchronization tasks before / after create / update / delete actions on entries
     * retrieved during sync phases.
     */
    private String actionsClassName;

    public SyncTask() {
        super();
        super.setJobClassName("org.apache.syncope.core.sync.impl.SyncJob");
    }

    @Override
    public void setJobClassName(String jobClassName) {
        // The job class name is fixed by the constructor and cannot be changed.
    }

    public ExternalResource getResource() {
        return pcGetresource(this);
    }

    public void setResource(final ExternalResource resource) {
        pcSetresource(this, resource);
    }

    public UserTO getUserTemplate() {
        return (UserTO) (pcGetuserTemplate(this) == null ? new UserTO() : XMLSerializer.deserialize(pcGetuserTemplate(this)));
    }

    public void setUserTemplate(final UserTO userTemplate) {
        pcSetuserTemplate(this, XMLSerializer.serialize(userTemplate));
    }

    public RoleTO getRoleTemplate() {
        return (RoleTO) (pcGetroleTemplate(this) == null ? new RoleTO() : XMLSerializer.deserialize(pcGetroleTemplate(this)));
    }

    public void setRoleTemplate(final RoleTO roleTemplate) {
        pcSetroleTemplate(this, XMLSerializer.serialize(roleTemplate));
    }

    public boolean isPerformCreate() {
        return isBooleanAsInteger(pcGetperformCreate(this));
    }

    public void setPerformCreate(boolean performCreate) {
        pcSetperformCreate(this, getBooleanAsInteger(performCreate));
    }

    public boolean isPerformUpdate() {
        return isBooleanAsInteger(pcGetperformUpdate(this));
    }

    public void setPerformUpdate(boolean performUpdate) {
        pcSetperformUpdate(this, getBooleanAsInteger(performUpdate));
    }

    public boolean isPerformDelete() {
        return isBooleanAsInteger(pcGetperformDelete(this));
    }

    public void setPerformDelete(boolean performDelete) {
        pcSetperformDelete(this, getBooleanAsInteger(performDelete));
    }

    public boolean isSyncStatus() {
        return isBooleanAsInteger(pcGetsyncStatus(this));
    }

    public void setSyncStatus(boolean syncStatus) {
        pcSetsyncStatus(this, getBooleanAsInteger(syncStatus));
    }

    public boolean isFullReconciliation() {
        return isBooleanAsInteger(pcGetfullReconciliation(this));
    }

    public void setFullReconciliation(boolean fullReconciliation) {
        pcSetfullReconciliation(this, getBooleanAsInteger(fullReconciliation));
    }

    public String getActionsClassName() {
        return pcGetactionsClassName(this);
    }

    public void setActionsClassName(final String actionsClassName) {
        pcSetactionsClassName(this, actionsClassName);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated method - DO NOT EDIT THIS">
    // generated
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    private static int pcInheritedFieldCount = SchedTask.pcGetManagedFieldCount();

    static Class schedTaskClass;
    static Class stringClass;
    static Class integerClass;
    static Class externalResourceClass;
    static Class syncTaskClass;
    private static String[] pcFieldNames = {
        "actionsClassName",
        "fullReconciliation",
        "performCreate",
        "performDelete",
        "performUpdate",
        "resource",
        "roleTemplate",
        "syncStatus",
        "userTemplate"
    };
    private static Class[] pcFieldTypes = {
        (stringClass != null) ? stringClass
        : (stringClass = classForName(
        "java.lang.String")),
        (integerClass != null) ? integerClass
        : (integerClass = classForName(
        "java.lang.Integer")),
        (integerClass != null) ? integerClass
        : (integerClass = classForName(
        "java.lang.Integer")),
        (integerClass != null) ? integerClass
        : (integerClass = classForName(
        "java.lang.Integer")),
        (integerClass != null) ? integerClass
        : (integerClass = classForName(
        "java.lang.Integer")),
        (externalResourceClass != null) ? externalResourceClass
        : (externalResourceClass = classForName(
        "org.apache.syncope.core.persistence.beans.ExternalResource")),
        (stringClass != null) ? stringClass
        : (stringClass = classForName(
        "java.lang.String")),
        (integerClass != null) ? integerClass
        : (integerClass = classForName(
        "java.lang.Integer")),
        (stringClass != null) ? stringClass
        : (stringClass = classForName(
        "java.lang.String"))
    };
    private static byte[] pcFieldFlags = {
        26,
        26,
        26,
        26,
        26,
        26,
        26,
        26,
        26
    };
    private static Class pcPCSuperclass;

    static {
        pcPCSuperclass = (schedTaskClass != null) ? schedTaskClass
                : (schedTaskClass = classForName(
                        "org.apache.syncope.core.persistence.beans.SchedTask"));

        PCRegistry.register(
                (syncTaskClass != null) ? syncTaskClass
                : (syncTaskClass = classForName(
                        "org.apache.syncope.core.persistence.beans.SyncTask")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "SyncTask", new SyncTask());
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        actionsClassName = null;
        fullReconciliation = null;
        performCreate = null;
        performDelete = null;
        performUpdate = null;
        resource = null;
        roleTemplate = null;
        syncStatus = null;
        userTemplate = null;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager,
            Object objectId, boolean clearFields) {
        SyncTask result = new SyncTask();
        if (clearFields) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        result.pcCopyKeyFieldsFromObjectId(objectId);
        return result;
    }

    @Override
    public PersistenceCapable pcNewInstance
            (StateManager stateManager, boolean clearFields) {
        SyncTask result = new SyncTask();
        if (clearFields) {
            result.pcClearFields();
        }
        result.pcStateManager = stateManager;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 9 + SchedTask.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                actionsClassName = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 1:
                fullReconciliation = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 2:
                performCreate = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 3:
                performDelete = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 4:
                performUpdate = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 5:
                resource = (ExternalResource) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 6:
                roleTemplate = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 7:
                syncStatus = (Integer) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 8:
                userTemplate = pcStateManager.replaceStringField(this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields(int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcReplaceField(fieldIndexes[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                pcStateManager.providedStringField(this, fieldIndex, actionsClassName);
                return;
            case 1:
                pcStateManager.providedObjectField(this, fieldIndex, fullReconciliation);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, performCreate);
                return;
            case 3:
                pcStateManager.providedObjectField(this, fieldIndex, performDelete);
                return;
            case 4:
                pcStateManager.providedObjectField(this, fieldIndex, performUpdate);
                return;
            case 5:
                pcStateManager.providedObjectField(this, fieldIndex, resource);
                return;
            case 6:
                pcStateManager.providedStringField(this, fieldIndex, roleTemplate);
                return;
            case 7:
                pcStateManager.providedObjectField(this, fieldIndex, syncStatus);
                return;
            case 8:
                pcStateManager.providedStringField(this, fieldIndex, userTemplate);
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields(int[] fieldIndexes) {
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcProvideField(fieldIndexes[i]);
        }
    }

    protected void pcCopyField
            (SyncTask source,
                    int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            super.pcCopyField(source, fieldIndex);
            return;
        }
        switch (i) {
            case 0:
                actionsClassName = source.actionsClassName;
                return;
            case 1:
                fullReconciliation = source.fullReconciliation;
                return;
            case 2:
                performCreate = source.performCreate;
                return;
            case 3:
                performDelete = source.performDelete;
                return;
            case 4:
                performUpdate = source.performUpdate;
                return;
            case 5:
                resource = source.resource;
                return;
            case 6:
                roleTemplate = source.roleTemplate;
                return;
            case 7:
                syncStatus = source.syncStatus;
                return;
            case 8:
                userTemplate = source.userTemplate;
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object source, int[] fieldIndexes) {
        SyncTask objectSyncTask = (SyncTask) source;
        if (objectSyncTask.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndexes.length; i++) {
            pcCopyField(objectSyncTask, fieldIndexes[i]);
        }
    }

    private static final String pcGetactionsClassName(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.actionsClassName;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return objectSyncTask.actionsClassName;
        }
    }

    private static final void pcSetactionsClassName(SyncTask objectSyncTask, String actionsClassName) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.actionsClassName = actionsClassName;
        } else {
            objectSyncTask.pcStateManager.settingStringField(objectSyncTask,
                    pcInheritedFieldCount + 0, objectSyncTask.actionsClassName, actionsClassName, 0);
        }
    }

    private static final Integer pcGetfullReconciliation(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.fullReconciliation;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return objectSyncTask.fullReconciliation;
        }
    }

    private static final void pcSetfullReconciliation(SyncTask objectSyncTask, Integer fullReconciliation) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.fullReconciliation = fullReconciliation;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 1, objectSyncTask.fullReconciliation, fullReconciliation, 0);
        }
    }

    private static final Integer pcGetperformCreate(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.performCreate;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 2);
            return objectSyncTask.performCreate;
        }
    }

    private static final void pcSetperformCreate(SyncTask objectSyncTask, Integer performCreate) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.performCreate = performCreate;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 2, objectSyncTask.performCreate, performCreate, 0);
        }
    }

    private static final Integer pcGetperformDelete(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.performDelete;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 3);
            return objectSyncTask.performDelete;
        }
    }

    private static final void pcSetperformDelete(SyncTask objectSyncTask, Integer performDelete) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.performDelete = performDelete;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 3, objectSyncTask.performDelete, performDelete, 0);
        }
    }

    private static final Integer pcGetperformUpdate(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.performUpdate;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 4);
            return objectSyncTask.performUpdate;
        }
    }

    private static final void pcSetperformUpdate(SyncTask objectSyncTask, Integer performUpdate) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.performUpdate = performUpdate;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 4, objectSyncTask.performUpdate, performUpdate, 0);
        }
    }

    private static final ExternalResource pcGetresource(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.resource;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 5);
            return objectSyncTask.resource;
        }
    }

    private static final void pcSetresource(SyncTask objectSyncTask, ExternalResource resource) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.resource = resource;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 5, objectSyncTask.resource, resource, 0);
        }
    }

    private static final String pcGetroleTemplate(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.roleTemplate;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 6);
            return objectSyncTask.roleTemplate;
        }
    }

    private static final void pcSetroleTemplate(SyncTask objectSyncTask, String roleTemplate) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.roleTemplate = roleTemplate;
        } else {
            objectSyncTask.pcStateManager.settingStringField(objectSyncTask,
                    pcInheritedFieldCount + 6, objectSyncTask.roleTemplate, roleTemplate, 0);
        }
    }

    private static final Integer pcGetsyncStatus(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.syncStatus;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 7);
            return objectSyncTask.syncStatus;
        }
    }

    private static final void pcSetsyncStatus(SyncTask objectSyncTask, Integer syncStatus) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.syncStatus = syncStatus;
        } else {
            objectSyncTask.pcStateManager.settingObjectField(objectSyncTask,
                    pcInheritedFieldCount + 7, objectSyncTask.syncStatus, syncStatus, 0);
        }
    }

    private static final String pcGetuserTemplate(SyncTask objectSyncTask) {
        if (objectSyncTask.pcStateManager == null) {
            return objectSyncTask.userTemplate;
        } else {
            objectSyncTask.pcStateManager.accessingField(pcInheritedFieldCount + 8);
            return objectSyncTask.userTemplate;
        }
    }

    private static final void pcSetuserTemplate(SyncTask objectSyncTask, String userTemplate) {
        if (objectSyncTask.pcStateManager == null) {
            objectSyncTask.userTemplate = userTemplate;
        } else {
            objectSyncTask.pcStateManager.settingStringField(objectSyncTask,
                    pcInheritedFieldCount + 8, objectSyncTask.userTemplate, userTemplate, 0);
        }
    }

    private void writeObject(ObjectOutputStream stream)
            throws IOException {
        boolean pcSerializing = pcSerializing();
        stream.defaultWriteObject();
        if (pcSerializing) {
            pcSetDetachedState(null);
        }
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        stream.defaultReadObject();
    }
    // </editor-fold>
}
