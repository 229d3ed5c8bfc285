/*
 * A member-less interface that MediaKitSession implements.
 */
package media;

public interface MediaSession {
}
