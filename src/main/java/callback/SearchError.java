package callback;

public class SearchError {

    /** The HTTP status, or -1 when no answer came. */
    public final int code;
    public final String message;

    public SearchError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
