/*
 * Checks that MessageInputStream exposes a protobuf message as a readable stream: parsing the
 * stream yields an equal message, and writeTo after a one-byte read writes exactly the remaining
 * bytes and leaves the stream at its end.
 */
package app.protostream;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.Timestamp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class MessageInputStreamTest {
    private final Timestamp message = Timestamp.newBuilder().setSeconds(1_600_000_000L).setNanos(7).build();

    @Test
    public void messageReadsBackFromTheStream() throws IOException {
        assertEquals(message, Timestamp.parseFrom(new MessageInputStream(message, Timestamp.parser())));
    }

    @Test
    public void writeToAfterAReadGivesTheRestOfTheBytes() throws IOException {
        MessageInputStream stream = new MessageInputStream(message, Timestamp.parser());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(stream.read());

        // writeTo returns the number of bytes it wrote: the serialized size minus the one byte
        // already read.
        assertEquals(message.getSerializedSize() - 1, stream.writeTo(out));
        assertEquals(message, Timestamp.parseFrom(out.toByteArray()));
        assertEquals(-1, stream.read());
    }
}
