/*
 * Tests the StatusMessage entity on a fresh in-memory HSQLDB per test: setUp builds the
 * PersistenceManagerFactory and tearDown closes it. Messages are stored in one transaction by
 * persist. They are read back by a JDOQL filter, by object-id string, and through each named query
 * via find, which takes parameters that params builds from name/value pairs. The assertions fix
 * the entity's rules: long messages and titles are cut to set lengths, a null message is refused,
 * and named queries return rows newest first.
 */
package org.weltalix.module.publishmq.dom.jdo.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatusMessageTest {

    /**
     * Fixed ids and times one hour apart (T1 before T2 before T3) make the expected orders exact.
     */
    private static final UUID TX_A = new UUID(0, 1);
    private static final UUID TX_B = new UUID(0, 2);
    private static final UUID TX_C = new UUID(0, 3);
    private static final Timestamp T1 = Timestamp.valueOf("2026-01-01 10:00:00");
    private static final Timestamp T2 = Timestamp.valueOf("2026-01-01 11:00:00");
    private static final Timestamp T3 = Timestamp.valueOf("2026-01-01 12:00:00");

    private PersistenceManagerFactory pmf;

    @Before
    public void setUp() throws Exception {
        final String url = "jdbc:hsqldb:mem:" + UUID.randomUUID();
        try (Connection connection = DriverManager.getConnection(url, "SA", "")) {
            connection.createStatement().execute("CREATE SCHEMA isispublishmq");
        }
        final Properties props = new Properties();
        props.setProperty("javax.jdo.PersistenceManagerFactoryClass", "org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
        props.setProperty("javax.jdo.option.ConnectionDriverName", "org.hsqldb.jdbc.JDBCDriver");
        props.setProperty("javax.jdo.option.ConnectionURL", url);
        props.setProperty("javax.jdo.option.ConnectionUserName", "SA");
        props.setProperty("datanucleus.schema.autoCreateAll", "true");
        pmf = JDOHelper.getPersistenceManagerFactory(props);
    }

    @After
    public void tearDown() {
        pmf.close();
    }

    @Test
    public void recordsMessagesAndFindsOneByItsIdString() {
        // 300 characters, longer than the message column holds.
        final String longMessage = String.join("", Collections.nCopies(300, "x"));
        persist(message(TX_A, 0, T1, "started"), message(TX_A, 1, T2, longMessage), message(TX_A, 2, T3, "done"));

        final PersistenceManager pm = pmf.getPersistenceManager();
        final Query query = pm.newQuery(StatusMessage.class, "transactionId == :tx");
        query.setOrdering("sequence ASC");
        final List<StatusMessage> read = new ArrayList<>((Collection<StatusMessage>) query.execute(TX_A));
        // The 300-character message comes back with 255 characters, while the short ones come back
        // whole.
        assertEquals(Arrays.asList("started", 255, "done"),
                Arrays.asList(read.get(0).getMessage(), read.get(1).getMessage().length(), read.get(2).getMessage()));
        // The title of that same message is 100 characters long.
        assertEquals(100, read.get(1).title().length());
        assertEquals(T2, read.get(1).getTimestamp());

        // Only the id's string form crosses to the second manager, and it alone must find the row
        // with all three key values intact.
        final String idString = JDOHelper.getObjectId(read.get(2)).toString();
        pm.close();
        final PersistenceManager pm2 = pmf.getPersistenceManager();
        final StatusMessage found = pm2.getObjectById(StatusMessage.class, idString);
        assertEquals(Arrays.asList(T3, TX_A, 2, "done"),
                Arrays.asList(found.getTimestamp(), found.getTransactionId(), found.getSequence(), found.getMessage()));
        pm2.close();
    }

    @Test
    public void refusesAMessageLeftNull() {
        final StatusMessage message = message(TX_A, 0, T1, null);
        assertNull(message.getMessage());
        try {
            // persist's finally block rolls back the failed commit before the exception reaches
            // this catch.
            persist(message);
            fail("a null message was stored");
        } catch (JDODataStoreException expected) {
            // the message column is not nullable
        }
    }

    @Test
    public void namedQueriesFilterAndOrderNewestFirst() {
        persist(message(TX_A, 0, T1, "A0"), message(TX_A, 1, T2, "A1"),
                message(TX_B, 0, T2, "B0"), message(TX_B, 1, T3, "B1"),
                message(TX_C, 0, T1, "C0"));

        // All five rows, newest first. The test also fixes the order of ties: B0 before A1 at T2,
        // and C0 before A0 at T1.
        assertEquals(Arrays.asList("B1", "B0", "A1", "C0", "A0"), find("find", params()));
        assertEquals(Arrays.asList("A1", "A0"), find("findByTransactionId", params("transactionId", TX_A)));
        assertEquals(Arrays.asList("A1"),
                find("findByTransactionIdAndSequence", params("transactionId", TX_A, "sequence", 1)));
        assertEquals(Arrays.asList("B1", "B0", "A1", "A0"),
                find("findByTransactionIds", params("transactionIds", Arrays.asList(TX_A, TX_B))));
        // from and to are both T2, and both T2 rows come back, so the range includes both ends.
        assertEquals(Arrays.asList("B0", "A1"), find("findByTimestampBetween", params("from", T2, "to", T2)));
        // A1 and B0 at exactly T2 are included, so "after" includes the bound.
        assertEquals(Arrays.asList("B1", "B0", "A1"), find("findByTimestampAfter", params("from", T2)));
        // Both rows at exactly T1 come back, so "before" includes the bound too.
        assertEquals(Arrays.asList("C0", "A0"), find("findByTimestampBefore", params("to", T1)));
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

    private void persist(final StatusMessage... messages) {
        final PersistenceManager pm = pmf.getPersistenceManager();
        try {
            pm.currentTransaction().begin();
            pm.makePersistentAll(messages);
            pm.currentTransaction().commit();
        } finally {
            // Still active only when commit did not finish. Rolling back lets the manager close.
            if (pm.currentTransaction().isActive()) {
                pm.currentTransaction().rollback();
            }
            pm.close();
        }
    }

    private List<String> find(final String queryName, final Map<String, Object> params) {
        final PersistenceManager pm = pmf.getPersistenceManager();
        final Query query = pm.newNamedQuery(StatusMessage.class, queryName);
        final List<String> messages = new ArrayList<>();
        // Named parameters are matched to the query by map key.
        for (final Object message : (Collection<?>) query.executeWithMap(params)) {
            messages.add(((StatusMessage) message).getMessage());
        }
        pm.close();
        return messages;
    }

    private static Map<String, Object> params(final Object... namesAndValues) {
        final Map<String, Object> params = new HashMap<>();
        // Even indexes are names and odd indexes their values. No arguments give an empty map, as
        // the unfiltered find needs.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
