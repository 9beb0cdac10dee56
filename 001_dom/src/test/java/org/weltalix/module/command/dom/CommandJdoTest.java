/*
 * Tests CommandJdo in two ways. One test stores four commands in a fresh in-memory HSQLDB through
 * DataNucleus and runs three typesafe queries over them. The other tests need no database: they
 * check the next counters, the event stack, the round trip of bookmarks through strings, and
 * ReplayState.isFailed. The command helper fills the columns that may not be null, plus the values
 * under test, and users turns a query result into a list of user names to compare.
 */
package org.weltalix.module.command.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import org.apache.isis.applib.annotation.Command;
import org.apache.isis.applib.services.bookmark.Bookmark;
import org.apache.isis.applib.services.eventbus.ActionDomainEvent;
import org.datanucleus.api.jdo.JDOPersistenceManager;
import org.datanucleus.query.typesafe.TypesafeQuery;
import org.junit.Test;

public class CommandJdoTest {

    @Test
    public void typesafeQueriesFindFailedCommandsChildrenOfAParentAndHintedOnes() throws Exception {
        // A random database name gives each run an empty database of its own.
        final String url = "jdbc:hsqldb:mem:" + UUID.randomUUID();
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // The entity's table lives in schema isiscommand, so the schema is made before the
            // factory is built. autoCreateAll then adds the tables.
            connection.createStatement().execute("CREATE SCHEMA isiscommand");
        }
        final Properties props = new Properties();
        props.setProperty("javax.jdo.PersistenceManagerFactoryClass", "org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", url);
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("datanucleus.schema.autoCreateAll", "true");
        final PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(props);

        // Data: a FAILED parent by alice with no hint, two hinted children (bob FAILED, alice OK),
        // and an unrelated PENDING command by carol.
        final CommandJdo parent = command("alice", ReplayState.FAILED, false, null);
        final PersistenceManager pm = pmf.getPersistenceManager();
        pm.currentTransaction().begin();
        pm.makePersistentAll(parent, command("bob", ReplayState.FAILED, true, parent),
                command("alice", ReplayState.OK, true, parent), command("carol", ReplayState.PENDING, false, null));
        pm.currentTransaction().commit();
        pm.close();

        final PersistenceManager pm2 = pmf.getPersistenceManager();
        final TypesafeQuery<CommandJdo> failed = ((JDOPersistenceManager) pm2).newTypesafeQuery(CommandJdo.class);
        final QCommandJdo candidate = (QCommandJdo) failed.candidate();
        // Only the parent and bob's child are FAILED, and sorting by user gives alice then bob.
        failed.filter(candidate.replayState.eq(ReplayState.FAILED)).orderBy(candidate.user.asc());
        assertEquals(Arrays.asList("alice", "bob"), users(failed.executeList()));

        final TypesafeQuery<CommandJdo> children = ((JDOPersistenceManager) pm2).newTypesafeQuery(CommandJdo.class);
        final QCommandJdo child = (QCommandJdo) children.candidate();
        children.filter(child.parent.eq(children.parameter("parent", CommandJdo.class))).orderBy(child.user.asc());
        // The parent is fetched again through pm2, so the parameter is an instance of the manager
        // that runs the query.
        children.setParameter("parent", pm2.getObjectById(CommandJdo.class, parent.getTransactionId()));
        // Only the two children point at the parent: bob and the OK command by alice, sorted as
        // alice, bob.
        assertEquals(Arrays.asList("alice", "bob"), users(children.executeList()));

        final TypesafeQuery<CommandJdo> hinted = ((JDOPersistenceManager) pm2).newTypesafeQuery(CommandJdo.class);
        final QCommandJdo hint = (QCommandJdo) hinted.candidate();
        // The boolean field serves as the filter itself. Both hinted rows are children, and
        // descending order puts bob first.
        hinted.filter(hint.persistHint).orderBy(hint.user.desc());
        final List<CommandJdo> found = hinted.executeList();
        assertEquals(Arrays.asList("bob", "alice"), users(found));
        // found.get(0) is bob's child, whose parent is read back from the parentTransactionId
        // column.
        assertEquals(parent.getTransactionId(), found.get(0).getParent().getTransactionId());
        pm2.close();
        pmf.close();
    }

    @Test
    public void nextCountsFromZeroPerName() {
        final CommandJdo command = new CommandJdo();
        // Worked case: a starts at 0 and goes to 1, b starts on its own at 0, then a goes on to 2.
        assertEquals(Arrays.asList(0, 1, 0, 2),
                Arrays.asList(command.next("a"), command.next("a"), command.next("b"), command.next("a")));
    }

    @Test
    public void actionDomainEventsAreAStackFlushedInPushOrder() {
        final CommandJdo command = new CommandJdo();
        final ActionDomainEvent<?> first = new ActionDomainEvent<Object>() { };
        final ActionDomainEvent<?> second = new ActionDomainEvent<Object>() { };
        assertNull(command.peekActionDomainEvent());
        command.pushActionDomainEvent(first);
        command.pushActionDomainEvent(second);
        // Ignored, because second is already on top.
        command.pushActionDomainEvent(second);
        assertSame(second, command.peekActionDomainEvent());
        assertSame(second, command.popActionDomainEvent());
        assertSame(first, command.peekActionDomainEvent());
        // Accepted again, because first is now on top.
        command.pushActionDomainEvent(second);
        assertEquals(Arrays.asList(first, second), command.flushActionDomainEvents());
        // The flush emptied the stack, so pop gives null instead of throwing.
        assertNull(command.popActionDomainEvent());
    }

    @Test
    public void targetAndResultBookmarksAreKeptAsStrings() {
        final CommandJdo command = new CommandJdo();
        command.setTarget(new Bookmark("customer", "42"));
        assertEquals(new Bookmark("customer", "42"), command.getTarget());
        // No result was set, so the null resultStr gives a null bookmark.
        assertNull(command.getResult());
        command.setResult(new Bookmark("order", "7"));
        // The string form is object type and identifier joined by a colon.
        assertEquals("order:7", command.getResult().toString());
        command.setTarget(null);
        assertNull(command.getTarget());
    }

    @Test
    public void onlyFailedIsFailed() {
        for (final ReplayState state : ReplayState.values()) {
            assertEquals(state == ReplayState.FAILED, state.isFailed());
        }
    }

    /**
     * Sets transactionId, user, timestamp and executeIn, whose columns may not be null, then the
     * three values the queries test.
     */
    private static CommandJdo command(final String user, final ReplayState replayState, final boolean persistHint,
            final CommandJdo parent) {
        final CommandJdo command = new CommandJdo();
        command.setTransactionId(UUID.randomUUID());
        command.setUser(user);
        command.setTimestamp(new Timestamp(System.currentTimeMillis()));
        command.setExecuteIn(Command.ExecuteIn.FOREGROUND);
        command.setReplayState(replayState);
        command.setPersistHint(persistHint);
        command.setParent(parent);
        return command;
    }

    private static List<String> users(final List<CommandJdo> commands) {
        final List<String> users = new ArrayList<>();
        for (final CommandJdo command : commands) {
            users.add(command.getUser());
        }
        return users;
    }
}
