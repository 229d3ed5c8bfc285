/*
 * The unchecked base exception for JSON errors; JsonIOException and JsonSyntaxException extend it.
 */
package json;

public class JsonParseException extends RuntimeException {
    public JsonParseException(String msg) {
        super(msg);
    }

    public JsonParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
