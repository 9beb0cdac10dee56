/*
 * Both schemas are created before the factory, and the one factory then serves four phases in
 * order. The phases are: store status messages, query them, store commands, and query those. Each
 * phase opens its own PersistenceManager and closes it before the next one, and the factory closes
 * last. The message and command helpers set the fields the mappings require. print picks the named
 * query from the first word of its title.
 */
package org.weltalix.module.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;

import org.apache.isis.applib.annotation.Command;
import org.datanucleus.api.jdo.JDOPersistenceManager;
import org.datanucleus.query.typesafe.TypesafeQuery;
import org.weltalix.module.command.dom.CommandJdo;
import org.weltalix.module.command.dom.QCommandJdo;
import org.weltalix.module.command.dom.ReplayState;
import org.weltalix.module.publishmq.dom.jdo.status.StatusMessage;

/**
 * Does the host's part for both modules: a DataNucleus PersistenceManagerFactory over in-memory
 * HSQLDB, then records status messages and commands and prints what the queries find.
 */
public class Example {

    public static void main(final String[] args) throws Exception {
        final String url = "jdbc:hsqldb:mem:example";
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            // Each entity maps to its own schema, and both must exist before autoCreateAll builds
            // the tables.
            connection.createStatement().execute("CREATE SCHEMA isispublishmq");
            connection.createStatement().execute("CREATE SCHEMA isiscommand");
        }
        final Properties props = new Properties();
        props.setProperty("javax.jdo.PersistenceManagerFactoryClass", "org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", url);
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("datanucleus.schema.autoCreateAll", "true");
        final PersistenceManagerFactory pmf = JDOHelper.getPersistenceManagerFactory(props);

        // Integer division drops the milliseconds, so 12345 ms becomes 12000. The stored times are
        // then whole seconds, each offset adding exactly one second.
        final long now = System.currentTimeMillis() / 1000 * 1000;
        final UUID first = UUID.randomUUID();
        final UUID second = UUID.randomUUID();
        // Kept in a variable so its object id can be read after the commit.
        final StatusMessage paid = message(first, 1, new Timestamp(now + 1000), "payment taken");
        PersistenceManager pm = pmf.getPersistenceManager();
        pm.currentTransaction().begin();
        pm.makePersistentAll(
                message(first, 0, new Timestamp(now), "order placed"),
                paid,
                message(second, 0, new Timestamp(now + 2000), "order placed"),
                message(second, 1, new Timestamp(now + 3000), "payment refused"));
        pm.currentTransaction().commit();
        // Read after commit, once the object is persistent. Its string form is used later to load
        // the row in another manager.
        final String idString = JDOHelper.getObjectId(paid).toString();
        pm.close();

        pm = pmf.getPersistenceManager();
        final Map<String, Object> params = new HashMap<>();
        params.put("transactionId", first);
        print(pm, "findByTransactionId " + first, params);
        // The map still holds transactionId, so this query gets both parameters and selects the
        // "payment taken" message.
        params.put("sequence", 1);
        print(pm, "findByTransactionIdAndSequence " + first + " 1", params);
        // Cleared, so the range query receives only from and to.
        params.clear();
        params.put("from", new Timestamp(now + 1000));
        params.put("to", new Timestamp(now + 2000));
        // The range includes both ends, so it finds "payment taken" at now+1000 and the second
        // order at now+2000.
        print(pm, "findByTimestampBetween " + params.get("from") + " and " + params.get("to"), params);
        System.out.println("found by id string " + idString + ": " + pm.getObjectById(StatusMessage.class, idString));
        pm.close();

        // A FAILED parent with two children, one OK and one FAILED, plus a PENDING command with no
        // parent.
        final CommandJdo parent = command("sven", ReplayState.FAILED, null, now);
        pm = pmf.getPersistenceManager();
        pm.currentTransaction().begin();
        pm.makePersistentAll(parent,
                command("sven", ReplayState.OK, parent, now + 1000),
                command("dick", ReplayState.FAILED, parent, now + 2000),
                command("bill", ReplayState.PENDING, null, now + 3000));
        pm.currentTransaction().commit();
        pm.close();

        pm = pmf.getPersistenceManager();
        final TypesafeQuery<CommandJdo> query = ((JDOPersistenceManager) pm).newTypesafeQuery(CommandJdo.class);
        final QCommandJdo candidate = (QCommandJdo) query.candidate();
        // Only the parent and its failed child are FAILED, printed in order of user name.
        query.filter(candidate.replayState.eq(ReplayState.FAILED)).orderBy(candidate.user.asc());
        System.out.println("commands whose replayState is FAILED:");
        for (final CommandJdo command : query.executeList()) {
            System.out.println("  " + command.getTransactionId() + " by " + command.getUser()
                    + ", replayState " + command.getReplayState() + ", isFailed " + command.getReplayState().isFailed()
                    + ", parent " + (command.getParent() == null ? null : command.getParent().getTransactionId()));
        }
        pm.close();
        pmf.close();
    }

    private static StatusMessage message(final UUID transactionId, final int sequence, final Timestamp timestamp,
            final String text) {
        final StatusMessage message = new StatusMessage();
        message.setTransactionId(transactionId);
        message.setSequence(sequence);
        message.setTimestamp(timestamp);
        message.setMessage(text);
        return message;
    }

    private static CommandJdo command(final String user, final ReplayState replayState, final CommandJdo parent,
            final long timestamp) {
        final CommandJdo command = new CommandJdo();
        command.setTransactionId(UUID.randomUUID());
        command.setUser(user);
        command.setTimestamp(new Timestamp(timestamp));
        command.setExecuteIn(Command.ExecuteIn.FOREGROUND);
        command.setReplayState(replayState);
        command.setParent(parent);
        return command;
    }

    private static void print(final PersistenceManager pm, final String title, final Map<String, Object> params) {
        // The query name is the title up to the first space, e.g. "findByTransactionId <id>" gives
        // findByTransactionId. A title with no space makes indexOf return -1, and substring
        // throws.
        final Query query = pm.newNamedQuery(StatusMessage.class, title.substring(0, title.indexOf(' ')));
        System.out.println(title + ":");
        // The manager passed in stays open here, and main closes it after its last query.
        for (final Object message : (Collection<?>) query.executeWithMap(params)) {
            System.out.println("  " + message);
        }
    }
}
