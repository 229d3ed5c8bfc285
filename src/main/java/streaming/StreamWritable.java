package streaming;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream that can write all its remaining bytes to a target at once, returning their count.
 */
public interface StreamWritable {
    int writeTo(OutputStream target) throws IOException;
}
