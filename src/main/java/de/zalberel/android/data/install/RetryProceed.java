package de.zalberel.android.data.install;

/**
 * Enum for retry/proceed action.
 */
public enum RetryProceed {
    /**
     * Exactly two values for a retry-or-proceed decision.
     */
    RETRY, PROCEED
}
