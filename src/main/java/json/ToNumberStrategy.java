/*
 * A strategy that reads a JSON number from a JsonReader as some Number.
 */
package json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

public interface ToNumberStrategy {
    Number readNumber(JsonReader in) throws IOException;
}
