/*
 * Describes the stored fields of CommandJdo as typed JDOQL expressions so that queries over
 * commands can be built in Java and checked by the compiler. The static factories each return a
 * root instance: the shared candidate named "this", or a named parameter or variable typed as
 * CommandJdo. Every instance then builds its own set of field expressions with itself as parent.
 * As a result, a path such as a parameter's user field resolves against that parameter and not
 * against the candidate. Instances keep no state beyond these final expressions, so they can be
 * reused across queries.
 */
package org.weltalix.module.command.dom;

import com.google.common.collect.Ordering;

import java.sql.Timestamp;
import java.util.UUID;

import org.apache.isis.applib.DomainObjectContainer;
import org.apache.isis.applib.annotation.Command;
import org.apache.isis.applib.services.bookmark.BookmarkService;
import org.apache.isis.applib.services.jaxb.JaxbService;
import org.apache.isis.schema.cmd.v1.CommandDto;
import org.datanucleus.api.jdo.query.BooleanExpressionImpl;
import org.datanucleus.api.jdo.query.ExpressionType;
import org.datanucleus.api.jdo.query.ListExpressionImpl;
import org.datanucleus.api.jdo.query.MapExpressionImpl;
import org.datanucleus.api.jdo.query.ObjectExpressionImpl;
import org.datanucleus.api.jdo.query.PersistableExpressionImpl;
import org.datanucleus.api.jdo.query.StringExpressionImpl;
import org.datanucleus.query.typesafe.BooleanExpression;
import org.datanucleus.query.typesafe.ListExpression;
import org.datanucleus.query.typesafe.MapExpression;
import org.datanucleus.query.typesafe.ObjectExpression;
import org.datanucleus.query.typesafe.PersistableExpression;
import org.datanucleus.query.typesafe.StringExpression;
import org.slf4j.Logger;

/**
 * Typesafe JDOQL query meta-model for {@link CommandJdo}, with one expression
 * per field of the candidate class.
 */
public class QCommandJdo extends PersistableExpressionImpl<CommandJdo> implements PersistableExpression<CommandJdo> {


    /**
     * Built once when the class loads, through the same factory as other candidates; the name
     * "this" is the JDOQL alias for the candidate object, so filters built from it apply to each
     * CommandJdo being queried.
     */
    public static final QCommandJdo jdoCandidate = candidate("this");

    /**
     * Candidate expression with the given name.
     */
    public static QCommandJdo candidate(String name) {
        // A null parent makes this a root expression identified only by the given name, which is
        // how a named candidate alias such as "this" is formed.
        return new QCommandJdo(null, name, 5);
    }

    /**
     * Returns the shared {@link #jdoCandidate} instance.
     */
    public static QCommandJdo candidate() {
        // Each call returns the same static instance, so callers share one set of field
        // expressions rather than creating a new tree per query.
        return jdoCandidate;
    }

    /**
     * Used to represent a parameter of the (sub-)query.
     */
    public static QCommandJdo parameter(String name) {
        // Passes the CommandJdo class so the parameter carries its candidate type, and the query
        // can bind an actual CommandJdo value under the given name.
        return new QCommandJdo(CommandJdo.class, name, ExpressionType.PARAMETER);
    }

    /**
     * Used to represent a variable of the (sub-)query.
     */
    public static QCommandJdo variable(String name) {
        // Like parameter, but the expression is marked as a variable, which a query ranges over
        // rather than receiving as input.
        return new QCommandJdo(CommandJdo.class, name, ExpressionType.VARIABLE);
    }



    /**
     * Each field expression takes this object as its parent, so its path is the field name under
     * whichever root this instance represents, for example the user field of the "this" candidate.
     */
    public final ObjectExpression<Logger> LOG = new ObjectExpressionImpl(this, "LOG");

    public final StringExpression user = new StringExpressionImpl(this, "user");

    public final ObjectExpression<Timestamp> timestamp = new ObjectExpressionImpl(this, "timestamp");


    public final ObjectExpression<Command.ExecuteIn> executeIn = new ObjectExpressionImpl(this, "executeIn");

    public final ObjectExpression<ReplayState> replayState = new ObjectExpressionImpl(this, "replayState");

    public final StringExpression replayStateFailureReason = new StringExpressionImpl(this, "replayStateFailureReason");



    public final ObjectExpression<org.apache.isis.applib.services.command.Command> parent = new ObjectExpressionImpl(this, "parent");

    public final ObjectExpression<UUID> transactionId = new ObjectExpressionImpl(this, "transactionId");

    public final StringExpression targetClass = new StringExpressionImpl(this, "targetClass");

    public final StringExpression targetAction = new StringExpressionImpl(this, "targetAction");

    public final StringExpression targetStr = new StringExpressionImpl(this, "targetStr");

    public final StringExpression arguments = new StringExpressionImpl(this, "arguments");

    public final StringExpression memberIdentifier = new StringExpressionImpl(this, "memberIdentifier");

    public final StringExpression memento = new StringExpressionImpl(this, "memento");

    public final ObjectExpression<CommandDto> commandDto = new ObjectExpressionImpl(this, "commandDto");

    public final ObjectExpression<Timestamp> startedAt = new ObjectExpressionImpl(this, "startedAt");

    public final ObjectExpression<Timestamp> completedAt = new ObjectExpressionImpl(this, "completedAt");

    public final StringExpression resultStr = new StringExpressionImpl(this, "resultStr");

    public final StringExpression exception = new StringExpressionImpl(this, "exception");

    /**
     * The list and map expressions are untyped, so element and key types are not checked when
     * building conditions on them.
     */
    public final ListExpression actionDomainEvents = new ListExpressionImpl(this, "actionDomainEvents");

    public final MapExpression sequenceByName = new MapExpressionImpl(this, "sequenceByName");

    public final ObjectExpression<Command.Persistence> persistence = new ObjectExpressionImpl(this, "persistence");


    public final BooleanExpression persistHint = new BooleanExpressionImpl(this, "persistHint");

    public final ObjectExpression<Ordering<CommandJdo>> COMPARATOR = new ObjectExpressionImpl(this, "COMPARATOR");

    public final ObjectExpression<BookmarkService> bookmarkService = new ObjectExpressionImpl(this, "bookmarkService");

    public final ObjectExpression<DomainObjectContainer> container = new ObjectExpressionImpl(this, "container");

    public final ObjectExpression<JaxbService> jaxbService = new ObjectExpressionImpl(this, "jaxbService");



    // //////////////////////////////////////
    // constructors
    // //////////////////////////////////////


    /**
     * Persistable navigated from the given parent; the depth is not used.
     */
    public QCommandJdo(PersistableExpression parent, String name, int depth) {
        // The depth argument is dropped here. The field initializers above run only after this
        // super call returns, so each field expression is created against a fully initialised
        // parent.
        super(parent, name);
    }

    /**
     * Type-based Persistable
     */
    public QCommandJdo(Class type, String name, ExpressionType exprType) {
        // The field initializers also run after this super call, so a parameter or variable gets
        // its own field expressions rooted at itself.
        super(type, name, exprType);
    }


}
