package de.zalberel.android.data.install;

/**
 * Enum for yes/no choice.
 */
public enum YesNo {
    /**
     * Exactly two values for a yes-or-no choice.
     */
    YES, NO
}
