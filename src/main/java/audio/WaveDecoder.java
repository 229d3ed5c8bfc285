/*
 * Parses a RIFF/WAVE header chunk by chunk up to the data chunk, then decodes little-endian 16-bit
 * samples from the same buffered stream as interleaved doubles. open consumes the header, so
 * readFrames starts at the first sample, and framesLeft counts down across readFrames calls.
 */
package audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads the samples of a 16-bit PCM WAV stream as doubles in [-1, 1]. */
public class WaveDecoder {
    private final DataInputStream in;
    private final int channels;
    private final long frameCount;
    private long framesLeft;

    private WaveDecoder(DataInputStream in, int channels, long dataBytes) {
        this.in = in;
        this.channels = channels;
        // Each frame holds two bytes per channel, so 176400 data bytes in stereo give 44100
        // frames.
        this.frameCount = dataBytes / (2L * channels);
        this.framesLeft = frameCount;
    }

    public static WaveDecoder open(InputStream stream) throws IOException, WaveDecoderException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new WaveDecoderException("not RIFF");
        readInt(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new WaveDecoderException("not WAVE");
        int channels = 0;
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            // Masked so the 32-bit chunk size reads as unsigned.
            long size = readInt(in) & 0xFFFFFFFFL;
            if (chunk.equals("fmt ")) {
                int format = readShort(in);
                channels = readShort(in);
                // Skips the sample rate and the byte rate; block align is then read and ignored.
                in.skipBytes(8);
                readShort(in);
                int bits = readShort(in);
                if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1) {
                    throw new WaveDecoderException("only 16-bit PCM is read");
                }
                // Skips the rest of the fmt body plus the pad byte that RIFF adds after an
                // odd-sized chunk.
                skip(in, size - 16 + (size & 1));
            } else if (chunk.equals("data")) {
                // channels stays 0 until a fmt chunk has been read.
                if (channels == 0) throw new WaveDecoderException("data before fmt");
                return new WaveDecoder(in, channels, size);
            } else {
                skip(in, size + (size & 1));
            }
        }
    }

    public int getChannelCount() {
        return channels;
    }

    public long getFrameCount() {
        return frameCount;
    }

    /** Fills buf with up to frames interleaved frames; returns the frames read, 0 at the end. */
    public int readFrames(double[] buf, int frames) throws IOException {
        int read = 0;
        try {
            while (read < frames && framesLeft > 0) {
                for (int c = 0; c < channels; c++) {
                    // The short cast turns 0x8000 into -32768, which gives -1.0, and 0x7FFF gives
                    // 32767/32768. buf needs frames * channels slots.
                    buf[read * channels + c] = (short) readShort(in) / 32768.0;
                }
                read++;
                framesLeft--;
            }
        } catch (EOFException e) {
            // A stream shorter than its data chunk stops here, and a partly read frame is not
            // counted.
            framesLeft = 0;
        }
        return read;
    }

    public void close() throws IOException {
        in.close();
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShort(DataInputStream in) throws IOException {
        // Swaps DataInputStream's big-endian read into little-endian order and masks the result to
        // 0..65535.
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            // skipBytes may skip fewer bytes than asked, hence the loop; a result of 0 is treated
            // as end of stream.
            int s = in.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
            if (s <= 0) throw new EOFException();
            n -= s;
        }
    }
}
