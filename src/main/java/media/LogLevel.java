/*
 * An enum with the single constant NO_LOG.
 */
package media;

public enum LogLevel {
    NO_LOG
}
