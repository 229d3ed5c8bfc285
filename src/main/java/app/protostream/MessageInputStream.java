/*
 * Exposes one protobuf message as a one-shot InputStream that is serialized only when first
 * needed. writeTo serializes the message straight into the target stream. A bulk read at least as
 * large as the message encodes it straight into the caller's array. Any other read first copies it
 * into a byte buffer that later reads drain. Once the message is consumed its field is cleared, so
 * requireMessage works only before the first read or write, and afterwards reads return -1 and
 * available returns 0 once any buffer is drained.
 */
package app.protostream;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import streaming.MessageSource;
import streaming.StreamWritable;

final class MessageInputStream extends InputStream implements StreamWritable, MessageSource {

    /**
     * Only handed back by getParser; no method here parses with it.
     */
    private final Parser<?> parser;
    /**
     * Non-null until the first write or read consumes it; once cleared it is never set again.
     */
    private MessageLite message;
    private ByteArrayInputStream bufferStream;

    MessageInputStream(MessageLite message, Parser<?> parser) {
        this.message = message;
        this.parser = parser;
    }

    @Override
    public int available() {
        if (message != null) {
            // getSerializedSize() is the message's byte count. The same value is returned as the written
            // count in writeTo and as the read size below.
            return message.getSerializedSize();
        } else if (bufferStream != null) {
            return bufferStream.available();
        }
        return 0;
    }

    @Override
    public int writeTo(OutputStream target) throws IOException {
        int written;
        if (message != null) {
            written = message.getSerializedSize();
            message.writeTo(target);
            // Clearing the message makes a second writeTo write nothing and return 0.
            message = null;
        } else if (bufferStream != null) {
            // Sends whatever earlier short reads left in the buffer; the long byte count is
            // narrowed to int.
            written = (int) com.google.common.io.ByteStreams.copy(bufferStream, target);
            bufferStream = null;
        } else {
            written = 0;
        }
        return written;
    }

    MessageLite requireMessage() {
        if (message == null) {
            throw new IllegalStateException("message not available");
        }
        return message;
    }

    @Override
    public int read() {
        if (message != null) {
            bufferStream = new ByteArrayInputStream(message.toByteArray());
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
            int size = message.getSerializedSize();
            if (size == 0) {
                // zero-length messages
                message = null;
                bufferStream = null;
                return -1;
            } else if (len >= size) {
                // optimization for when all the requested bytes will be read
                CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
                message.writeTo(output);
                output.flush();
                output.checkNoSpaceLeft();
                message = null;
                bufferStream = null;
                return size;
            } else {
                // fallback to message -> buffer stream path
                bufferStream = new ByteArrayInputStream(message.toByteArray());
                message = null;
            }
        }
        if (bufferStream != null) {
            return bufferStream.read(b, off, len);
        }
        return -1;
    }

    Parser<?> getParser() {
        return parser;
    }
}
