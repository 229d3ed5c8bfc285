/*
 * Declares how HTTP/2 frames are read from a connection: a Reader parses input and reports each
 * frame by calling the Handler method for its type, such as data for DATA or goAway for GOAWAY.
 * readConnectionPreface consumes the preface that HTTP/2 places at the start of a connection,
 * ahead of any frame.
 */
package app.http2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import com.squareup.okhttp.internal.framed.ErrorCode;
import com.squareup.okhttp.internal.framed.Header;
import com.squareup.okhttp.internal.framed.HeadersMode;
import com.squareup.okhttp.internal.framed.Settings;

public interface Reader extends Closeable {

    boolean nextFrame(Handler handler) throws IOException;

    void readConnectionPreface() throws IOException;


    interface Handler {
        void data(boolean inFinished, int streamId, okio.BufferedSource source, int length) throws IOException;

        void headers(boolean reprioritize, boolean inFinished, int streamId, int associatedStreamId, List<Header> headerBlock, HeadersMode headersMode);

        void rstStream(int streamId, ErrorCode errorCode);

        void settings(boolean clearPrevious, Settings settings);

        void ackSettings();

        /**
         * An HTTP/2 PING carries eight bytes of opaque data, split here into two ints, and reply
         * marks an acknowledgement.
         */
        void ping(boolean reply, int payload1, int payload2);

        void goAway(int lastGoodStreamId, ErrorCode errorCode, okio.ByteString debugData);

        void windowUpdate(int streamId, long windowSizeIncrement);

        void priority(int streamId, int streamDependency, int weight, boolean exclusive);

        void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;
    }
}
