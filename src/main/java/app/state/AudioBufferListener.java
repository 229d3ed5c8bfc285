/*
 * Callback that receives each block of recorded audio as 16-bit samples.
 */
package app.state;

public interface AudioBufferListener {
    void onSamples(short[] samples);
}
