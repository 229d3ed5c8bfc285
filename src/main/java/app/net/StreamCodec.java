/*
 * Contract for opening an okio output sink and cancelling the stream.
 */
package app.net;

import java.io.IOException;

public interface StreamCodec {
  okio.Sink openSink() throws IOException;

    void cancel();
}
