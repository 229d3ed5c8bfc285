package audio;

/** The stream is not a 16-bit PCM RIFF/WAVE file. */
public class WaveDecoderException extends Exception {
    public WaveDecoderException(String message) {
        super(message);
    }
}
