/*
 * Stores one status event of a transaction as a read-only persistent record, keyed by its
 * timestamp, transaction UUID and sequence number through the StatusMessagePK identity class. The
 * named JDOQL queries below fetch records by transaction, by time range or all at once, always
 * newest first. Every property read or write goes through a private static helper that either
 * touches the field directly or hands off to the attached StateManager, depending on whether one
 * is attached and on dnFlags. The persistence runtime attaches that manager through
 * dnReplaceStateManager or dnNewInstance and moves values in and out with dnProvideField and
 * dnReplaceField, using field numbers 0 to 7 in the order of dnFieldNames. The static initializer
 * registers that field metadata with EnhancementHelper when the class loads.
 */
package org.weltalix.module.publishmq.dom.jdo.status;

import java.sql.Timestamp;
import java.util.UUID;

import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdentityType;

import org.apache.isis.applib.annotation.DomainObject;
import org.apache.isis.applib.annotation.DomainObjectLayout;
import org.apache.isis.applib.annotation.Editing;
import org.apache.isis.applib.annotation.Property;
import org.apache.isis.applib.annotation.PropertyLayout;
import org.apache.isis.applib.annotation.Where;
import org.apache.isis.applib.services.HasTransactionId;
import org.apache.isis.applib.services.RepresentsInteractionMemberExecution;
import org.apache.isis.applib.util.ObjectContracts;
import org.apache.isis.objectstore.jdo.applib.service.Util;
import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.weltalix.module.publishmq.PublishMqModule;

/**
 * Application identity with objectIdClass means the three fields marked PrimaryKey must match, by
 * name and type, the public fields of StatusMessagePK that the key-copy methods read and write.
 */
@javax.jdo.annotations.PersistenceCapable(
        identityType=IdentityType.APPLICATION, 
        schema = "isispublishmq", 
        table = "StatusMessage", 
        objectIdClass=StatusMessagePK.class
)
@javax.jdo.annotations.Queries( {
        // Each query orders by timestamp descending so the latest status comes first; the queries
        // spanning several transactions add transactionId descending and then sequence ascending,
        // so events of one transaction with equal timestamps stay in the order they occurred.
        @javax.jdo.annotations.Query(
                name = "findByTransactionId", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE transactionId == :transactionId "
                        + "ORDER BY timestamp DESC, sequence ASC"),
        @javax.jdo.annotations.Query(
                name = "findByTransactionIdAndSequence", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE transactionId == :transactionId "
                        + "&&    sequence      == :sequence "
                        + "ORDER BY timestamp DESC"),
        @javax.jdo.annotations.Query(
                name = "findByTransactionIds", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE :transactionIds.contains(transactionId) "
                        + "ORDER BY timestamp DESC, transactionId DESC, sequence ASC"), 
        @javax.jdo.annotations.Query(
                name = "findByTimestampBetween", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE timestamp >= :from "
                        + "&&    timestamp <= :to "
                        + "ORDER BY timestamp DESC, transactionId DESC, sequence ASC"),
        @javax.jdo.annotations.Query(
                name = "findByTimestampAfter", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE timestamp >= :from "
                        + "ORDER BY timestamp DESC, transactionId DESC, sequence ASC"), 
        @javax.jdo.annotations.Query(
                name = "findByTimestampBefore", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "WHERE timestamp <= :to "
                        + "ORDER BY timestamp DESC, transactionId DESC, sequence ASC"), 
        @javax.jdo.annotations.Query(
                name = "find", language = "JDOQL",
                value = "SELECT "
                        + "FROM org.weltalix.module.publishmq.dom.jdo.status.StatusMessage "
                        + "ORDER BY timestamp DESC, transactionId DESC, sequence ASC")
} )
@javax.jdo.annotations.Indices(
        @javax.jdo.annotations.Index(name = "StatusMessage_transactionId_sequence_IDX", members = { "transactionId", "sequence" } )
)
@DomainObject(
        editing = Editing.DISABLED,
        objectType = "isispublishmq.StatusMessage"
)
@DomainObjectLayout(
        named="Status Message"
)
public class StatusMessage implements HasTransactionId, RepresentsInteractionMemberExecution, Persistable {


    // First key column; with transactionId and sequence it forms the composite key, and its getter
    // and setter skip the lazy-load check used by the non-key fields.
    @javax.jdo.annotations.PrimaryKey
    @javax.jdo.annotations.Persistent
    @Column(allowsNull="false", position = 0)
    @Property(
            domainEvent = TimestampDomainEvent.class
    )
    private Timestamp timestamp;


    // Length 36 fits the textual form of a UUID; hidden when the message is listed inside a
    // parent's table, where the transaction is already known.
    @javax.jdo.annotations.PrimaryKey
    @Column(allowsNull="false", length = 36, position = 1)
    @Property(
            domainEvent = TransactionIdDomainEvent.class
    )
    @PropertyLayout(typicalLength=36, hidden = Where.PARENTED_TABLES)
    private UUID transactionId;


    // A primitive int, so it can never be null and defaults to 0; its domain event is typed
    // Integer because generic type arguments must be boxed.
    @javax.jdo.annotations.PrimaryKey
    @Column(position = 2)
    @Property(
            domainEvent = SequenceDomainEvent.class
    )
    private int sequence;


    // Hidden on object forms because getMessageOnForm shows the same value there, while this
    // property is what tables show.
    @Column(allowsNull="false", length = 255, position = 4)
    @Property(
            domainEvent = MessageDomainEvent.class
    )
    @PropertyLayout(
            hidden = Where.OBJECT_FORMS,
            typicalLength = 60
    )
    private String message;


    // Nullable and up to 2000 characters, so a status need not refer to any object.
    @Column(allowsNull="true", length = 2000, position = 5)
    @Property(
            domainEvent = OidDomainEvent.class
    )
    private String oid;


    @Column(allowsNull="true", length = 2000, position = 7)
    @Property(
            domainEvent = UriDomainEvent.class
    )
    private String uri;

    // Boxed Integer so that a missing status code can be stored as null.
    @Column(allowsNull="true", position = 6)
    @Property(
            domainEvent = StatusDomainEvent.class
    )
    private Integer status;


    // Stored as a CLOB so the detail is not held to a fixed length like message; hidden in all
    // tables and shown as a 14-line text area on forms.
    @Column(allowsNull="true", 
            jdbcType="CLOB", sqlType="LONGVARCHAR", 
            position = 3)
    @Property(
            domainEvent = DetailDomainEvent.class
    )
    @PropertyLayout(hidden = Where.ALL_TABLES, multiLine = 14)
    private String detail;

    // Title shown for the object, derived from the message capped at 100 characters by
    // Util.abbreviated, whatever the stored length.
    public String title() {
        return Util.abbreviated(getMessage(), 100);
    }

    /**
     * Sets the {@link #getMessage()} property, abbreviated to fit its 255 character column.
     */
    public void setMessage(final String message) {
        // The shortening happens before the value reaches dnSetmessage, so the state manager only
        // ever sees the already shortened text.
        dnSetmessage(this, Util.abbreviated(message, 255));
    }

    // Mirror of message for object forms: it reuses MessageDomainEvent and is hidden in all
    // tables, complementing the message field, which is hidden on forms, so each view shows the
    // text exactly once.
    @Property(
            domainEvent = MessageDomainEvent.class
    )
    @PropertyLayout(named="Message", hidden = Where.ALL_TABLES, typicalLength = 60)
    public String getMessageOnForm() {
        return getMessage();
    }

    @Override
    public String toString() {
        // Only timestamp, transactionId and message appear in the text; detail, oid, uri and
        // status are left out.
        return ObjectContracts.toString(this, "timestamp", "transactionId", "message");
    }

    // One event subclass per property lets subscribers react to a single property, with the value
    // type fixed by the generic argument.
    public static class TimestampDomainEvent extends PropertyDomainEvent<Timestamp> {}
    public static class TransactionIdDomainEvent extends PropertyDomainEvent<UUID> {}
    public static class SequenceDomainEvent extends PropertyDomainEvent<Integer> {}
    public static class MessageDomainEvent extends PropertyDomainEvent<String> {}
    public static class OidDomainEvent extends PropertyDomainEvent<String> {}
    public static class UriDomainEvent extends PropertyDomainEvent<String> {}
    public static class StatusDomainEvent extends PropertyDomainEvent<Integer> {}
    public static class DetailDomainEvent extends PropertyDomainEvent<String> {}

    /**
     * Base class for the property domain events of this entity.
     * @param <T>
     */
    public static abstract class PropertyDomainEvent<T> extends PublishMqModule.PropertyDomainEvent<StatusMessage, T> {}

    /**
     * Base class for the collection domain events of this entity.
     * @param <T>
     */
    public static abstract class CollectionDomainEvent<T> extends PublishMqModule.CollectionDomainEvent<StatusMessage, T> {}

    /**
     * Base class for the action domain events of this entity.
     */
    public static abstract class ActionDomainEvent extends PublishMqModule.ActionDomainEvent<StatusMessage> {}


    
    // //////////////////////////////////////////////////////////////////
    // Timestamp (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * The timestamp of the status message.
     *
     *
     */
    public Timestamp getTimestamp() {
        // Timestamp is a key field, so dnGettimestamp returns the stored value without asking the
        // state manager whether it is loaded.
        return dnGettimestamp(this);
    }

    public void setTimestamp(final Timestamp timestamp) {
        // Once a state manager is attached, this change is reported to it rather than written
        // directly, so a key change is seen by the persistence layer.
        dnSettimestamp(this, timestamp);
    }

    // //////////////////////////////////////////////////////////////////
    // TransactionId (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * The transaction the status message belongs to.
     */
    @Override
    public UUID getTransactionId() {
        // Returns the key field directly, as HasTransactionId requires.
        return dnGettransactionId(this);
    }

    public void setTransactionId(final UUID transactionId){
        dnSettransactionId(this, transactionId);
    }

    // //////////////////////////////////////////////////////////////////
    // Sequence (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * Within a transactional id, the sequence in which the status messages occurred
     *
     *
     */
    @Override
    public int getSequence() {
        // Required by RepresentsInteractionMemberExecution; read straight from the field like the
        // other key fields.
        return dnGetsequence(this);
    }

    public void setSequence(final int sequence) {
        // Routed through dnSetsequence so an attached state manager sees the change with field
        // number 3.
        dnSetsequence(this, sequence);
    }

    // //////////////////////////////////////////////////////////////////
    // Message (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * Description of the status event (the nature of the message).
     *
     *
     * @see #getDetail()
     */
    public String getMessage() {
        // Non-key field: the helper may ask the state manager to load the value when it is not yet
        // loaded.
        return dnGetmessage(this);
    }

    // //////////////////////////////////////////////////////////////////
    // Oid (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * The object logged.
     */
    public String getOid() {
        return dnGetoid(this);
    }

    public void setOid(final String oid) {
        dnSetoid(this, oid);
    }

    // //////////////////////////////////////////////////////////////////
    // Uri (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * URI of the object logged.
     */
    public String getUri() {
        return dnGeturi(this);
    }

    public void setUri(final String uri) {
        dnSeturi(this, uri);
    }

    // //////////////////////////////////////////////////////////////////
    // Status (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * Status code of the outcome.
     *
     *
     */
    public Integer getStatus() {
        return dnGetstatus(this);
    }

    public void setStatus(final Integer status) {
        dnSetstatus(this, status);
    }

    // //////////////////////////////////////////////////////////////////
    // Detail (property)
    // //////////////////////////////////////////////////////////////////

    /**
     * Further detail of the status message.
     *
     */
    public String getDetail() {
        return dnGetdetail(this);
    }

    public void setDetail(final String detail) {
        dnSetdetail(this, detail);
    }

    // Pushes the three key values out of a StatusMessagePK into the consumer under their field
    // numbers (3 sequence, 5 timestamp, 6 transactionId); a null consumer raises
    // IllegalArgumentException and any other identity type raises ClassCastException.
    public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid){
        if(fc == null)
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        if(oid instanceof StatusMessagePK)
        {
            StatusMessagePK pk = (StatusMessagePK)oid;
            try
            {
                fc.storeIntField(3, pk.sequence);
                fc.storeObjectField(5, pk.timestamp);
                fc.storeObjectField(6, pk.transactionId);
            }
            catch(Exception e) { }
        } else
        {
            throw new ClassCastException("oid is not instanceof org.weltalix.module.publishmq.dom.jdo.status.StatusMessagePK");
        }
    }

    // Used by dnNewInstance(StateManager, Object) to fill the key fields of a fresh instance from
    // its identity; the null check is implicit, since instanceof is false for null and so null
    // also raises ClassCastException.
    protected void dnCopyKeyFieldsFromObjectId(Object oid)
    {
        if(!(oid instanceof StatusMessagePK))
            throw new ClassCastException("key class is not org.weltalix.module.publishmq.dom.jdo.status.StatusMessagePK or null");
        StatusMessagePK pk = (StatusMessagePK)oid;
        try
        {
            this.sequence = pk.sequence;
            this.timestamp = pk.timestamp;
            this.transactionId = pk.transactionId;
        }
        catch (Exception e)
        {
        }
    }

    // The reverse copy: writes this object's current key field values into the given
    // StatusMessagePK, bypassing the state manager.
    public void dnCopyKeyFieldsToObjectId(Object oid)
    {
        if(!(oid instanceof StatusMessagePK))
            throw new ClassCastException("key class is not org.weltalix.module.publishmq.dom.jdo.status.StatusMessagePK or null");
        StatusMessagePK pk = (StatusMessagePK)oid;
        try
        {
            pk.sequence = this.sequence;
            pk.timestamp = this.timestamp;
            pk.transactionId = this.transactionId;
        }
        catch (Exception e)
        {
        }
    }

    // Fills a StatusMessagePK from a supplier using the same field numbers as
    // dnCopyKeyFieldsFromObjectId, casting the object fields back to Timestamp and UUID.
    public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid)
    {
        if(fs == null)
            throw new IllegalArgumentException("ObjectIdFieldSupplier is null");
        if (!(oid instanceof StatusMessagePK))
            throw new ClassCastException("oid is not instanceof org.weltalix.module.publishmq.dom.jdo.status.StatusMessagePK");
        StatusMessagePK pk = (StatusMessagePK)oid;
        try
        {
            pk.sequence = fs.fetchIntField(3);
            pk.timestamp = (Timestamp)fs.fetchObjectField(5);
            pk.transactionId = (UUID)fs.fetchObjectField(6);
        } catch (Exception e)
        {
        }
    }

    // Identity, version, execution context and the lifecycle tests below all defer to the state
    // manager; without one they answer null or false, so a plain new instance reports itself as
    // neither persistent, new, dirty, deleted nor transactional.
    public final Object dnGetObjectId()
    {
        if(this.dnStateManager != null)
            return this.dnStateManager.getObjectId(this);
        else
            return null;
    }

    public final Object dnGetVersion() {
        return this.dnStateManager != null ? this.dnStateManager.getVersion(this) : null;
    }

    protected final void dnPreSerialize()
    {
        if(this.dnStateManager != null)
            this.dnStateManager.preSerialize(this);
    }

    public final ExecutionContextReference dnGetExecutionContext()
    {
        return this.dnStateManager != null ? this.dnStateManager.getExecutionContext(this) : null;
    }

    public final Object dnGetTransactionalObjectId()
    {
        return this.dnStateManager != null ? this.dnStateManager.getTransactionalObjectId(this) : null;
    }

    public final boolean dnIsDeleted()
    {
        return this.dnStateManager != null ? this.dnStateManager.isDeleted(this) : false;
    }

    public final boolean dnIsDirty()
    {
        return this.dnStateManager != null ? this.dnStateManager.isDirty(this) : false;
    }

    public final boolean dnIsNew()
    {
        return this.dnStateManager != null ? this.dnStateManager.isNew(this) : false;
    }

    public final boolean dnIsPersistent()
    {
        return this.dnStateManager != null ? this.dnStateManager.isPersistent(this) : false;
    }

    public final boolean dnIsTransactional()
    {
        return this.dnStateManager != null ? this.dnStateManager.isTransactional(this) : false;
    }

    // Marks the named field changed only when a state manager is attached; on an unmanaged
    // instance the call does nothing.
    public void dnMakeDirty(String fieldName) {
        if (this.dnStateManager != null)
            this.dnStateManager.makeDirty(this, fieldName);
    }

    // Empty identity instance, later filled by one of the dnCopyKeyFieldsToObjectId methods.
    public Object dnNewObjectIdInstance()
    {
        return new StatusMessagePK();
    }

    // Builds the identity from its string form; the key must be a String, otherwise the cast
    // raises ClassCastException.
    public Object dnNewObjectIdInstance(Object key)
    {
        return new StatusMessagePK((String)key);
    }

    // Walks the array from last to first, asking dnProvideField to hand each listed field's value
    // to the state manager; a null array raises IllegalArgumentException.
    public final void dnProvideFields(int[] fieldNumbers)
    {
        if (fieldNumbers == null)
            throw new IllegalArgumentException("argment is null");
        for (int i = fieldNumbers.length - 1; i >= 0; i--)
            dnProvideField(fieldNumbers[i]);

    }

    // Walks the array from first to last, letting the state manager set each listed field through
    // dnReplaceField.
    public final void dnReplaceFields(int[] fieldNumbers)
    {
        if (fieldNumbers == null)
            throw new IllegalArgumentException("argument is null");
        for (int fieldNumber : fieldNumbers)
            dnReplaceField(fieldNumber);
    }

    // Takes dnFlags from the state manager; without one the flags stay as they are.
    public final void dnReplaceFlags()
    {
        if(this.dnStateManager != null)
            this.dnFlags = this.dnStateManager.replacingFlags(this);
    }

    // Synchronized so two threads cannot attach managers at once; an attached manager decides what
    // replaces it, while a first attachment is checked by EnhancementHelper and then sets dnFlags
    // to 1, which turns on state-manager mediation in the non-key getters and setters.
    public final synchronized void dnReplaceStateManager(StateManager newDnStateManager)
    {
        if(this.dnStateManager != null)
            dnStateManager = this.dnStateManager.replacingStateManager(this, newDnStateManager);
        else
        {
            EnhancementHelper.checkAuthorizedStateManager(newDnStateManager);
            dnStateManager = newDnStateManager;
            dnFlags = 1;
        }
    }

    // Fixed at false; the class keeps no detached state of its own.
    public boolean dnIsDetached()
    {
        return false;
    }

    // Factory the runtime calls on the prototype registered in the static block; the new instance
    // is already managed, with dnFlags 1 and the given state manager.
    public Persistable dnNewInstance(StateManager newDnStateManager)
    {
        StatusMessage result = new StatusMessage();
        result.dnFlags = 1;
        result.dnStateManager = newDnStateManager;
        return result;
    }

    // Same as the one-argument factory, then copies the key values out of the identity, so the
    // instance knows its key before any other field is loaded.
    public Persistable dnNewInstance(StateManager newDnStateManager, Object oid)
    {
        StatusMessage result = new StatusMessage();
        result.dnFlags = 1;
        result.dnStateManager = newDnStateManager;
        result.dnCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    // Field numbers follow the alphabetical order of dnFieldNames: 0 detail, 1 message, 2 oid, 3
    // sequence, 4 status, 5 timestamp, 6 transactionId, 7 uri; for example 4 reads status back as
    // an Integer object, while 3 uses the int path because sequence is primitive.
    public void dnReplaceField(int i) {
        if(this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        switch(i) {
            case 0:
                detail = dnStateManager.replacingStringField(this, i);
                break;
            case 1:
                message = dnStateManager.replacingStringField(this, i);
                break;
            case 2:
                oid = dnStateManager.replacingStringField(this, i);
                break;
            case 3:
                sequence = dnStateManager.replacingIntField(this, i);
                break;
            case 4:
                status = (Integer)dnStateManager.replacingObjectField(this, i);
                break;
            case 5:
                timestamp = (Timestamp)dnStateManager.replacingObjectField(this, i);
                break;
            case 6:
                transactionId = (UUID)dnStateManager.replacingObjectField(this, i);
                break;
            case 7:
                uri = dnStateManager.replacingStringField(this, i);
                break;
            default:
                throw new IllegalArgumentException("out of field index :" + i);
        }
    }

    // Mirror of dnReplaceField: hands the current value of field number i to the state manager
    // using the typed call matching the field; numbers outside 0 to 7 raise
    // IllegalArgumentException.
    public void dnProvideField(int i) {
        if(this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        switch(i) {
            case 0:
                dnStateManager.providedStringField(this, i, this.detail);
                break;
            case 1:
                dnStateManager.providedStringField(this, i, this.message);
                break;
            case 2:
                dnStateManager.providedStringField(this, i, this.oid);
                break;
            case 3:
                dnStateManager.providedIntField(this, i, this.sequence);
                break;
            case 4:
                dnStateManager.providedObjectField(this, i, this.status);
                break;
            case 5:
                dnStateManager.providedObjectField(this, i, this.timestamp);
                break;
            case 6:
                dnStateManager.providedObjectField(this, i, this.transactionId);
                break;
            case 7:
                dnStateManager.providedStringField(this, i, this.uri);
                break;
            default:
                throw new IllegalArgumentException("out of field index :" + i);
        }
    }

    // Copies one field straight from another instance with no state-manager calls, using the same
    // numbering as dnReplaceField.
    protected final void dnCopyField(StatusMessage other, int i)
    {
        switch(i) {
            case 0:
                this.detail = other.detail;
                break;
            case 1:
                this.message = other.message;
                break;
            case 2:
                this.oid = other.oid;
                break;
            case 3:
                this.sequence = other.sequence;
                break;
            case 4:
                this.status = other.status;
                break;
            case 5:
                this.timestamp = other.timestamp;
                break;
            case 6:
                this.transactionId = other.transactionId;
                break;
            case 7:
                this.uri = other.uri;
                break;
            default:
                throw new IllegalArgumentException("out of field index :" + i);
        }
    }

    // The state manager must be attached, indexes must be non-null and the source must be a
    // StatusMessage under the very same state manager; any failure raises an exception before a
    // field is copied.
    public void dnCopyFields(Object obj, int[] indexes)
    {
        if(this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        if(indexes == null)
            throw new IllegalStateException("fieldNumbers is null");
        if(!(obj instanceof StatusMessage))
            throw new IllegalArgumentException("object is not an object of type org.weltalix.module.publishmq.dom.jdo.status.StatusMessage");
        StatusMessage other = (StatusMessage)obj;
        if(this.dnStateManager != other.dnStateManager)
            throw new IllegalArgumentException("state managers do not match");
        // Fields are copied from the last listed index to the first, the same order as
        // dnProvideFields.
        for(int i = indexes.length - 1; i >= 0; i--)
            dnCopyField(other, indexes[i]);
    }

    // Names, types and flags are parallel arrays indexed by field number, so an entry added to one
    // must be added at the same position in the others and in every switch.
    private static final String[] dnFieldNames;
    private static final Class[] dnFieldTypes;
    private static final byte[] dnFieldFlags;
    private static final Class dnPersistableSuperclass;
    private static final int dnInheritedFieldCount;
    // Transient, so neither the state manager nor the flags are written when the object is
    // serialized.
    protected transient StateManager dnStateManager;
    // Read by the field helpers: 0 or below lets non-key getters return the raw field, and exactly
    // 0 lets setters write directly; dnNewInstance and a first dnReplaceStateManager set 1,
    // dnSuperClone resets to 0.
    protected transient byte dnFlags;
    // Alphabetical order here defines the field numbers used throughout the class.
    private static String[] __dnFieldNamesInit()
    {
        return (new String[] {
                "detail", "message", "oid", "sequence", "status", "timestamp", "transactionId", "uri"
        });
    }

    // Position 3 uses Integer.TYPE, the primitive int class, because sequence is primitive, while
    // status at position 4 is the boxed Integer.
    private static final Class[] __dnFieldTypesInit() {
        return (new Class[] {
                ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), Integer.TYPE, ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.sql.Timestamp"), ___dn$loadClass("java.util.UUID"), ___dn$loadClass("java.lang.String")
        });
    }

    // One flag byte per field, in the same order as the names.
    private static final byte[] __dnFieldFlagsInit() {
        return (new byte[] {
                21, 21, 21, 24, 21, 24, 24, 21
        });
    }

    // Depends on dnFieldNames, which the static block assigns first; the result is 8.
    protected static int dnGetManagedFieldCount()
    {
        return dnFieldNames.length;
    }

    // No persistable superclass contributes fields, so field numbers start at 0.
    protected static int __dnGetInheritedFieldCount() {
        return 0;
    }

    // Null because the class extends Object directly rather than another persistable class.
    private static Class __dnPersistableSuperclassInit() {
        return null;
    }

    // Turns a checked ClassNotFoundException into NoClassDefFoundError, so the static initializer
    // that calls it needs no checked-exception handling.
    public static Class ___dn$loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Clearing the flags and state manager leaves the clone unmanaged, so its getters and setters
    // touch its own fields instead of the original's state manager.
    private Object dnSuperClone()
            throws CloneNotSupportedException
    {
        StatusMessage clone = (StatusMessage)super.clone();
        clone.dnFlags = 0;
        clone.dnStateManager = null;
        return clone;
    }

    // Order matters: the arrays are assigned before registerClass receives them, and the fresh
    // StatusMessage passed last serves as the prototype whose dnNewInstance creates managed
    // instances.
    static
    {
        dnFieldNames = __dnFieldNamesInit();
        dnFieldTypes = __dnFieldTypesInit();
        dnFieldFlags = __dnFieldFlagsInit();
        dnInheritedFieldCount = __dnGetInheritedFieldCount();
        dnPersistableSuperclass = __dnPersistableSuperclassInit();
        EnhancementHelper.registerClass(___dn$loadClass("org.weltalix.module.publishmq.dom.jdo.status.StatusMessage"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new StatusMessage());
    }

    // A non-key read returns the raw field when the object is unmanaged, flags are 0 or below, or
    // the field is already loaded; otherwise the state manager supplies the value, given the
    // current one.
    private static String dnGetdetail(StatusMessage objPC) {
        if(objPC.dnFlags <= 0 || objPC.dnStateManager == null || objPC.dnStateManager.isLoaded(objPC, 0))
            return objPC.detail;
        else
            return objPC.dnStateManager.getStringField(objPC, 0, objPC.detail);
    }

    // A non-key write goes straight to the field only when flags are 0 or no manager is attached;
    // otherwise the manager receives both old and new values and performs the write.
    private static void dnSetdetail(StatusMessage objPC, String val) {
        if(objPC.dnFlags == 0 || objPC.dnStateManager == null)
            objPC.detail = val;
        else
            objPC.dnStateManager.setStringField(objPC, 0, objPC.detail, val);
    }

    private static String dnGetmessage(StatusMessage objPC) {
        if(objPC.dnFlags <= 0 || objPC.dnStateManager == null || objPC.dnStateManager.isLoaded(objPC, 1))
            return objPC.message;
        else
            return objPC.dnStateManager.getStringField(objPC, 1, objPC.message);
    }

    private static void dnSetmessage(StatusMessage objPC, String val) {
        if(objPC.dnFlags == 0 || objPC.dnStateManager == null)
            objPC.message = val;
        else
            objPC.dnStateManager.setStringField(objPC, 1, objPC.message, val);
    }

    private static String dnGetoid(StatusMessage objPC) {
        if(objPC.dnFlags <= 0 || objPC.dnStateManager == null || objPC.dnStateManager.isLoaded(objPC, 2))
            return objPC.oid;
        else
            return objPC.dnStateManager.getStringField(objPC, 2, objPC.oid);
    }

    private static void dnSetoid(StatusMessage objPC, String val) {
        if(objPC.dnFlags == 0 || objPC.dnStateManager == null)
            objPC.oid = val;
        else
            objPC.dnStateManager.setStringField(objPC, 2, objPC.oid, val);
    }

    // Key getters have no lazy-load path: key values arrive with the identity, so the field is
    // returned as it stands.
    private static int dnGetsequence(StatusMessage objPC) {
        return objPC.sequence;
    }

    // Key setters ignore dnFlags and defer to the manager whenever one is attached, unlike the
    // non-key setters.
    private static void dnSetsequence(StatusMessage objPC, int val) {
        if(objPC.dnStateManager == null)
            objPC.sequence = val;
        else
            objPC.dnStateManager.setIntField(objPC, 3, objPC.sequence, val);
    }

    private static Integer dnGetstatus(StatusMessage objPC) {
        if(objPC.dnFlags <= 0 || objPC.dnStateManager == null || objPC.dnStateManager.isLoaded(objPC, 4))
            return objPC.status;
        else
            return (Integer)objPC.dnStateManager.getObjectField(objPC, 4, objPC.status);
    }

    private static void dnSetstatus(StatusMessage objPC, Integer val) {
        if(objPC.dnFlags == 0 || objPC.dnStateManager == null)
            objPC.status = val;
        else
            objPC.dnStateManager.setObjectField(objPC, 4, objPC.status, val);
    }

    private static Timestamp dnGettimestamp(StatusMessage objPC){
        return objPC.timestamp;
    }

    // Hands the old and new timestamps to the manager under field number 5 when managed; otherwise
    // assigns directly.
    private static void dnSettimestamp(StatusMessage objPC, Timestamp val) {
        if(objPC.dnStateManager == null)
            objPC.timestamp = val;
        else
            objPC.dnStateManager.setObjectField(objPC, 5, objPC.timestamp, val);
    }

    private static UUID dnGettransactionId(StatusMessage objPC) {
        return objPC.transactionId;
    }

    // Same rule as the other key setters, using field number 6.
    private static void dnSettransactionId(StatusMessage objPC, UUID val) {
        if(objPC.dnStateManager == null)
            objPC.transactionId = val;
        else
            objPC.dnStateManager.setObjectField(objPC, 6, objPC.transactionId, val);
    }

    // Same load rule as the other non-key getters, using field number 7.
    private static String dnGeturi(StatusMessage objPC) {
        if(objPC.dnFlags <= 0 || objPC.dnStateManager == null || objPC.dnStateManager.isLoaded(objPC, 7))
            return objPC.uri;
        else
            return objPC.dnStateManager.getStringField(objPC, 7, objPC.uri);
    }

    // Same write rule as the other non-key setters, using field number 7.
    private static void dnSeturi(StatusMessage objPC, String val) {
        if(objPC.dnFlags == 0 || objPC.dnStateManager == null)
            objPC.uri = val;
        else
            objPC.dnStateManager.setStringField(objPC, 7, objPC.uri, val);
    }

}
