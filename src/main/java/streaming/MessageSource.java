package streaming;

import java.io.IOException;

/**
 * A stream that knows how many bytes it still holds.
 */
public interface MessageSource {
    int available() throws IOException;
}
