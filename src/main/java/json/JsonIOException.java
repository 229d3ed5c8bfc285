/*
 * A parse-exception subtype for I/O failures; for example, TypeAdapter.toJsonTree wraps the tree
 * writer's IOException in it.
 */
package json;

public final class JsonIOException extends JsonParseException {
    public JsonIOException(String message) {
        super(message);
    }

    public JsonIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonIOException(Throwable cause) {
        super(cause);
    }
}
