/*
 * A final parse-exception subtype that callers can catch separately from I/O failures.
 */
package json;

public final class JsonSyntaxException extends JsonParseException {
    public JsonSyntaxException(String msg) {
        super(msg);
    }

    public JsonSyntaxException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
