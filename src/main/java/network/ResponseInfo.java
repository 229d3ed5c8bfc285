/*
 * An immutable pair of a URL and an integer code, passed along with search successes.
 */
package network;

public class ResponseInfo {

    public final String url;
    public final int code;

    public ResponseInfo(String url, int code) {
        this.url = url;
        this.code = code;
    }
}
