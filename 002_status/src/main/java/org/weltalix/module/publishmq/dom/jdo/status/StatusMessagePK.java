/*
 * An application-identity key with three public fields. equals and hashCode cover all three
 * fields. It has the no-argument constructor and String constructor that JDO object-id classes
 * need.
 */
package org.weltalix.module.publishmq.dom.jdo.status;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.UUID;

/**
 * Object id of {@link StatusMessage}: timestamp, transactionId and sequence together. Its string
 * form, given by {@link #toString()}, is read back by {@link #StatusMessagePK(String)}.
 */
public class StatusMessagePK implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SEPARATOR = "_";

    public Timestamp timestamp;
    public UUID transactionId;
    public int sequence;

    public StatusMessagePK() {
    }

    public StatusMessagePK(final String key) {
        // Timestamp and UUID text contain no underscore, so a key made by toString splits into
        // exactly three parts: timestamp, UUID, sequence. A string without three parts throws here
        // or in the parsers below.
        final String[] parts = key.split(SEPARATOR);
        this.timestamp = Timestamp.valueOf(parts[0]);
        this.transactionId = UUID.fromString(parts[1]);
        this.sequence = Integer.parseInt(parts[2]);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusMessagePK)) {
            return false;
        }
        final StatusMessagePK other = (StatusMessagePK) obj;
        return sequence == other.sequence
                && Objects.equals(timestamp, other.timestamp)
                && Objects.equals(transactionId, other.transactionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, transactionId, sequence);
    }

    @Override
    public String toString() {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, which Timestamp.valueOf reads
        // back, so the string constructor rebuilds an equal key.
        return timestamp + SEPARATOR + transactionId + SEPARATOR + sequence;
    }
}
