/*
 * Stand-in for the phone's microphone (AudioRecord's native side), registered for every Robolectric run in
 * robolectric.properties. Robolectric's own gives a minimum buffer at 44.1 kHz (22050 bytes) that is no whole
 * number of stereo 16-bit frames, so AudioRecord refuses 3 times it; a device gives a frame-aligned size.
 */
package standin;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Each read gives 20 ms of samples numbered from 0, in real time; a silent microphone gives nothing. */
@Implements(AudioRecord.class)
public class Microphone {
    public static volatile boolean silent;
    private static short next;

    @Implementation
    protected static int native_get_min_buff_size(int rate, int channels, int format) {
        return rate / 25 * channels * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        next = 0;
        return 0;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return 0;
        }
        int n = silent ? 0 : Math.min(size, 3528);
        for (int i = 0; i < n; i += 2) {
            data[offset + i] = (byte) next;
            data[offset + i + 1] = (byte) (next++ >> 8);
        }
        return n;
    }
}
