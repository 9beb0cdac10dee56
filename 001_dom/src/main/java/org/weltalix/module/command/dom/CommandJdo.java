/*
 * Each CommandJdo is a JDO entity for one command, with the transactionId UUID as its application
 * identity, and is also the Command3 object the framework fills in while the command runs. Most
 * members read or write one column directly. Target and result are kept as bookmark strings
 * through Util, and the parent command is stored as a reference to another CommandJdo. The fields
 * that are not persisted hold state for one run only: named counters handed out by next, and a
 * stack of action domain events. The deprecated interaction-event methods share that stack by
 * delegating and casting.
 */
package org.weltalix.module.command.dom;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.NotPersistent;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import org.apache.isis.applib.DomainObjectContainer;
import org.apache.isis.applib.annotation.Command;
import org.apache.isis.applib.annotation.DomainObject;
import org.apache.isis.applib.annotation.Editing;
import org.apache.isis.applib.services.bookmark.Bookmark;
import org.apache.isis.applib.services.bookmark.BookmarkService;
import org.apache.isis.applib.services.command.Command3;
import org.apache.isis.applib.services.eventbus.ActionDomainEvent;
import org.apache.isis.applib.services.eventbus.ActionInteractionEvent;
import org.apache.isis.applib.services.jaxb.JaxbService;
import org.apache.isis.objectstore.jdo.applib.service.Util;
import org.apache.isis.schema.cmd.v1.CommandDto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A persisted command, keyed by its transactionId. Target and result are kept as bookmark strings
 * in targetStr and resultStr. Enhanced by DataNucleus at build.
 */
@javax.jdo.annotations.PersistenceCapable(
        identityType=IdentityType.APPLICATION,
        schema = "isiscommand",
        table = "Command"
)
@DomainObject(
        editing = Editing.DISABLED,
        objectType = "isiscommand.Command"
)
public class CommandJdo implements Command3 {

    private static final Logger LOG = LoggerFactory.getLogger(CommandJdo.class);

    /**
     * Orders commands by their timestamp, oldest first.
     */
    public static final Ordering<CommandJdo> COMPARATOR =
            Ordering.natural().onResultOf((CommandJdo command) -> command.getTimestamp());

    @Column(allowsNull="false", length = 50)
    private String user;

    @Column(allowsNull="false")
    private Timestamp timestamp;

    @Column(allowsNull="false", length = 20)
    private Command.ExecuteIn executeIn;

    /**
     * Nullable, so a command with no replay state keeps null here.
     */
    @Column(allowsNull="true", length = 10)
    private ReplayState replayState;

    @Column(allowsNull="true", length = 255)
    private String replayStateFailureReason;

    /**
     * The field is typed by the Command interface, so types tells JDO which persistent class it
     * points to. The column then holds the referenced CommandJdo's primary key, its transactionId,
     * and is null for a command that has no parent.
     */
    @javax.jdo.annotations.Persistent(types = CommandJdo.class)
    @Column(allowsNull="true", name = "parentTransactionId")
    private org.apache.isis.applib.services.command.Command parent;

    /**
     * 36 is the length of a UUID's canonical text form: 32 hex digits and 4 hyphens.
     */
    @javax.jdo.annotations.PrimaryKey
    @Column(allowsNull="false", length = 36)
    private UUID transactionId;

    @Column(allowsNull="true", length = 255)
    private String targetClass;

    @Column(allowsNull="true", length = 255)
    private String targetAction;

    /**
     * Written only through setTarget, so it holds the bookmark's string form or null, never a
     * Bookmark.
     */
    @Column(allowsNull="true", length = 2000)
    private String targetStr;

    /**
     * A CLOB column, so the argument text has no 255 or 2000 character limit like the short string
     * columns.
     */
    @Column(allowsNull="true", jdbcType="CLOB", sqlType="LONGVARCHAR")
    private String arguments;

    @Column(allowsNull="true", length = 255)
    private String memberIdentifier;

    @Column(allowsNull="true", jdbcType="CLOB", sqlType="LONGVARCHAR")
    private String memento;

    @NotPersistent
    private CommandDto commandDto;

    @Column(allowsNull="true")
    private Timestamp startedAt;

    @Column(allowsNull="true")
    private Timestamp completedAt;

    @Column(allowsNull="true", length = 2000)
    private String resultStr;

    @Column(allowsNull="true", jdbcType="CLOB", sqlType="LONGVARCHAR")
    private String exception;

    /**
     * Stack of the action domain events of this command; the deprecated interaction events are
     * kept in the same list.
     */
    @NotPersistent
    private final LinkedList<ActionDomainEvent<?>> actionDomainEvents = Lists.newLinkedList();

    /**
     * Not persisted, so an instance loaded again from the database starts with an empty map, and
     * every counter restarts at 0.
     */
    @NotPersistent
    private final Map<String, AtomicInteger> sequenceByName = Maps.newHashMap();

    @Column(allowsNull="true", length = 20)
    private Command.Persistence persistence;

    /**
     * No annotation, but JDO persists a primitive field by default, so queries can filter on it.
     */
    private boolean persistHint;

    @NotPersistent
    private Executor executor;

    @Inject
    @NotPersistent
    private BookmarkService bookmarkService;

    @Inject
    @NotPersistent
    private DomainObjectContainer container;

    @Inject
    @NotPersistent
    private JaxbService jaxbService;

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(final String user) {
        this.user = user;
    }

    @Override
    public Timestamp getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(final Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Command.ExecuteIn getExecuteIn() {
        return executeIn;
    }

    @Override
    public void setExecuteIn(final Command.ExecuteIn executeIn) {
        this.executeIn = executeIn;
    }

    public ReplayState getReplayState() {
        return replayState;
    }

    public void setReplayState(final ReplayState replayState) {
        this.replayState = replayState;
    }

    public String getReplayStateFailureReason() {
        return replayStateFailureReason;
    }

    public void setReplayStateFailureReason(final String replayStateFailureReason) {
        this.replayStateFailureReason = replayStateFailureReason;
    }

    @Override
    public org.apache.isis.applib.services.command.Command getParent() {
        return parent;
    }

    @Override
    public void setParent(final org.apache.isis.applib.services.command.Command parent) {
        this.parent = parent;
    }

    @Override
    public UUID getTransactionId() {
        return transactionId;
    }

    @Override
    public void setTransactionId(final UUID transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String getTargetClass() {
        return targetClass;
    }

    @Override
    public void setTargetClass(final String targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public String getTargetAction() {
        return targetAction;
    }

    @Override
    public void setTargetAction(final String targetAction) {
        this.targetAction = targetAction;
    }

    @Override
    public Bookmark getTarget() {
        // Rebuilds a Bookmark from the stored string on each call. A null targetStr gives null.
        return Util.bookmarkFor(targetStr);
    }

    @Override
    public void setTarget(final Bookmark target) {
        // A null bookmark leaves the column null, and getTarget then returns null again.
        this.targetStr = Util.asString(target);
    }

    @Override
    public String getArguments() {
        return arguments;
    }

    @Override
    public void setArguments(final String arguments) {
        this.arguments = arguments;
    }

    @Override
    public String getMemberIdentifier() {
        return memberIdentifier;
    }

    @Override
    public void setMemberIdentifier(final String memberIdentifier) {
        this.memberIdentifier = memberIdentifier;
    }

    @Override
    public String getMemento() {
        return memento;
    }

    @Override
    public void setMemento(final String memento) {
        this.memento = memento;
    }

    @Override
    public Timestamp getStartedAt() {
        return startedAt;
    }

    @Override
    public void setStartedAt(final Timestamp startedAt) {
        this.startedAt = startedAt;
    }

    @Override
    public Timestamp getCompletedAt() {
        return completedAt;
    }

    @Override
    public void setCompletedAt(final Timestamp completedAt) {
        this.completedAt = completedAt;
    }

    @Override
    public Bookmark getResult() {
        return Util.bookmarkFor(resultStr);
    }

    @Override
    public void setResult(final Bookmark result) {
        this.resultStr = Util.asString(result);
    }

    @Override
    public String getException() {
        return exception;
    }

    @Override
    public void setException(final String exception) {
        this.exception = exception;
    }

    @Override
    public Command.Persistence getPersistence() {
        return persistence;
    }

    @Override
    public void setPersistence(final Command.Persistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public boolean isPersistHint() {
        return persistHint;
    }

    @Override
    public void setPersistHint(final boolean persistHint) {
        this.persistHint = persistHint;
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public void setExecutor(final Executor executor) {
        this.executor = executor;
    }

    /**
     * 0 on the first call for a name, then one more on each call for that same name.
     */
    @Override
    public int next(final String sequenceName) {
        // Calls for "a", "a", "b", "a" return 0, 1, 0, 2, because each name has its own counter.
        AtomicInteger next = sequenceByName.get(sequenceName);
        if (next == null) {
            // The first call stores a counter at 0 and returns it unchanged; later calls increment
            // before reading.
            next = new AtomicInteger(0);
            sequenceByName.put(sequenceName, next);
        } else {
            next.incrementAndGet();
        }
        return next.get();
    }

    @Override
    public ActionDomainEvent<?> peekActionDomainEvent() {
        // The last element of the list is the top of the stack; an empty stack gives null.
        return actionDomainEvents.peekLast();
    }

    /**
     * Pushes the event, unless it is already on top of the stack.
     */
    @Override
    public void pushActionDomainEvent(final ActionDomainEvent<?> event) {
        // Compares by identity. The same event pushed twice in a row stays once, while a distinct
        // but equal event, or one already lower in the stack, is still added.
        if (peekActionDomainEvent() != event) {
            actionDomainEvents.add(event);
        }
    }

    @Override
    public ActionDomainEvent<?> popActionDomainEvent() {
        // pollLast returns null on an empty stack rather than throwing.
        return actionDomainEvents.pollLast();
    }

    /**
     * The events in the order pushed; the stack is left empty.
     */
    @Override
    public List<ActionDomainEvent<?>> flushActionDomainEvents() {
        // Copied before clear, so the returned list keeps the events once the stack is emptied,
        // and callers cannot change it.
        final List<ActionDomainEvent<?>> events = Collections.unmodifiableList(Lists.newArrayList(actionDomainEvents));
        actionDomainEvents.clear();
        return events;
    }

    @Override
    public ActionInteractionEvent<?> peekActionInteractionEvent() {
        // Casts whatever is on top of the shared stack. Null passes the cast; a domain event that
        // is not an interaction event throws ClassCastException.
        return (ActionInteractionEvent<?>) peekActionDomainEvent();
    }

    @Override
    public void pushActionInteractionEvent(final ActionInteractionEvent<?> event) {
        // Goes through pushActionDomainEvent, so the same on-top duplicate check applies.
        pushActionDomainEvent(event);
    }

    @Override
    public ActionInteractionEvent<?> popActionInteractionEvent() {
        return (ActionInteractionEvent<?>) popActionDomainEvent();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ActionInteractionEvent<?>> flushActionInteractionEvents() {
        // The raw cast changes only the list's static type and checks no element, so the list
        // holds every event that was on the stack.
        return (List) flushActionDomainEvents();
    }

}
