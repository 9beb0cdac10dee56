package org.weltalix.module.command.dom;

public enum ReplayState {
    /**
     * Not yet replayed.
     */
    PENDING,
    /**
     * The command has been replayed, and succeeded.
     */
    OK,
    /**
     * The command has been replayed, but failed.
     */
    FAILED,
    /**
     * Excluded from replay.
     */
    EXCLUDED;

    /**
     * True only for FAILED; PENDING, OK and EXCLUDED all return false.
     */
    public boolean isFailed() {
        return this == FAILED;
    }

}
