package app.protostream;

import com.google.protobuf.a1_2;
import com.google.protobuf.k_2;
import com.google.protobuf.s0_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import streaming.MessageSource;
import streaming.StreamWritable;

/**
 * Holds either an unserialised message or a byte buffer, and moves one way only: message, then
 * buffer, then nothing. Once the message has been turned into bytes, requireMessage throws.
 */
final class MessageInputStream extends InputStream implements StreamWritable, MessageSource {

    private final a1_2<?> parser;
    private s0_2 message;
    private ByteArrayInputStream bufferStream;

    MessageInputStream(s0_2 message, a1_2<?> parser) {
        this.message = message;
        this.parser = parser;
    }

    @Override
    public int available() {
        if (message != null) {
            // l() is taken as the message's byte count. The same value is returned as the written
            // count in writeTo and as the read size below.
            return message.l();
        } else if (bufferStream != null) {
            return bufferStream.available();
        }
        return 0;
    }

    @Override
    public int writeTo(OutputStream target) throws IOException {
        int written;
        if (message != null) {
            written = message.l();
            message.b(target);
            message = null;
        } else if (bufferStream != null) {
            // If a partial read already happened, only the bytes still left in the buffer are
            // copied.
            written = (int) StreamUtils.copy(bufferStream, target);
            bufferStream = null;
        } else {
            written = 0;
        }
        return written;
    }

    s0_2 requireMessage() {
        if (message == null) {
            throw new IllegalStateException("message not available");
        }
        return message;
    }

    @Override
    public int read() {
        if (message != null) {
            bufferStream = new ByteArrayInputStream(message.n());
            message = null;
        }
        if (bufferStream != null) {
            return bufferStream.read();
        }
        return -1;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (message != null) {
            int size = message.l();
            // An empty message reports end of stream immediately and drops all state.
            if (size == 0) {
                // zero-length messages
                message = null;
                bufferStream = null;
                return -1;
            } else if (len >= size) {
                // optimization for when all the requested bytes will be read
                k_2 output = k_2.h0(b, off, size);
                message.f(output);
                output.c0();
                output.c();
                message = null;
                bufferStream = null;
                return size;
            } else {
                // fallback to message -> buffer stream path
                bufferStream = new ByteArrayInputStream(message.n());
                message = null;
            }
        }
        if (bufferStream != null) {
            return bufferStream.read(b, off, len);
        }
        return -1;
    }

    a1_2<?> getParser() {
        return parser;
    }
}
