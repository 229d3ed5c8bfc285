/*
 * Declares the output side of an HTTP/2 connection, with one method per frame type to write.
 * connectionPreface writes the opening bytes, and flush pushes out buffered output. Most method
 * names match those of Reader.Handler, so each frame type has a read callback and a write call.
 */
package app.http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import com.squareup.okhttp.internal.framed.ErrorCode;
import com.squareup.okhttp.internal.framed.Header;
import com.squareup.okhttp.internal.framed.Settings;

public  interface  Writer extends Closeable {


    void  ackSettings(Settings peerSettings) throws  IOException;

    void settings(Settings settings) throws  IOException;


    /**
     * Under HTTP/2 flow control, stream id 0 applies the increment to the whole connection rather
     * than to one stream.
     */
    void windowUpdate(int streamId, long windowSizeIncrement) throws  IOException;

    void ping(boolean ack, int payload1, int payload2) throws  IOException;

    void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders)throws IOException;

    void flush() throws IOException;

    void  connectionPreface() throws IOException;

    void data(boolean outFinished, int streamId, okio.Buffer source, int byteCount) throws IOException;

    int maxDataLength();

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;
}
