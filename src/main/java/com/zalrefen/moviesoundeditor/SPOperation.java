/*
 * Declares the Java entry points to native audio routines. Every method is static native, so the
 * class holds no Java state and each call passes paths and numbers straight to native code loaded
 * by MovieSoundEditorApp's static block. Unless the native side registers methods itself, JNI
 * binds each one to a symbol built from package, class and method name, so renaming or moving any
 * of these breaks the call with UnsatisfiedLinkError. Each name is unique, so short JNI symbols
 * suffice; an overload would need signature-mangled ones.
 */
package com.zalrefen.moviesoundeditor;

public class SPOperation {
    public static native int SuperPoweredFileSupport(String sourcePath);

    /**
     * Takes its position as a long sample count; the other methods that take positions use int
     * milliseconds.
     */
    public static native int AudioDecoder(String audioPath,long startSample,
                                          String outpath );
    public native static int AudioFullDecoder (String in, String out);

    /**
     * Setup, encoding and teardown are separate calls that share no Java-side handle, so any state
     * between them lives natively.
     */
    public static native void initMP3Encoder(int numChannels,
                                             int samplesPerSecond ,
                                             int bitRate,
                                             int mode,
                                             int quality);
    public static native void startMP3Encoding(String in,
                                               String out);
    public static native void destroyMP3Encoder();

    /**
     * An int of milliseconds reaches about 24.8 days (2147483647 ms), so the type does not limit
     * audio length.
     */
    public static native int trimAudio(String inAudioPath, String outAudioPath,
                                       int startMsec, int endMsec);
    public static native int cutAudio(String inAudioPath, String outAudioPath,
                                      int startMsec, int endMsec);

    /**
     * These effects take input, output, temp directory, start, end and a trailing boolean. Ghost,
     * Radio and Batman also take a scoreDir before the times.
     */
    public native static int AudioEffectRobot(String inAudio, String outAudio,String tempDir, int startMsec, int endMsec, boolean notUsed3);
    public native static int AudioEffectFemale(String inAudio, String outAudio,String tempDir, int startMsec, int endMsec, boolean notUsed3);
    public native static int AudioEffectMale(String inAudio, String outAudio,String tempDir, int startMsec, int endMsec, boolean notUsed3);
    public native static int AudioEffectGhost(String inAudio, String outAudio,String tempDir,
                                              String scoreDir, int startMsec, int endMsec, boolean notUsed3);

    public native static int AudioEffectRadio(String inAudio, String outAudio,String tempDir, String scoreDir,
                                              int startMsec, int endMsec, boolean notUsed3);
    public native static int AudioEffectSecret(String inAudio, String outAudio,String tempDir, int startMsec,
                                               int endMsec, boolean notUsed3);


    public native static int AudioEffectBatman(String inAudio, String outAudio,String tempDir,
                                               String scoreDir, int startMsec, int endMsec, boolean notUsed3);

    public native static int AudioEffectChipmunk(String inAudio, String outAudio,String tempDir,  int startMsec, int endMsec, boolean notUsed3);

    public native static int AudioEffectChorus(String inAudio, String outAudio,String tempDir,int startMsec, int endMsec, boolean notUsed3);

    public native static int AudioEffectMartian(String inAudio, String outAudio,String tempDir,  int startMsec, int endMsec, boolean notUsed3);


    /**
     * All three mixes share paths, two float volumes, two int offsets and overlapRestore.
     * AudioMixAt adds a float song2StartAt, AudioMixSegment adds that plus songSegmentTime, and
     * AudioMixFull adds neither.
     */
    public static native int AudioMixAt(String inSong1,  String inSong2 ,
                                        String outSong, String tempDir, float song1Vol, float song2Vol,
                                        float song2StartAt, int startOffsetSong1, int startOffsetSong2, boolean overlapRestore);

    public static native int AudioMixSegment(String inSong1,  String inSong2 ,
                                             String outSong, String tempDir, float song1Vol, float song2Vol,
                                             float song2StartAt, int startOffsetSong1, int startOffsetSong2, int songSegmentTime, boolean overlapRestore);
    public static native int AudioMixFull(String inSong1,  String inSong2 ,
                                          String outSong, String tempDir, float song1Vol, float song2Vol,
                                          int startOffsetSong1, int startOffsetSong2, boolean overlapRestore);

    /**
     * Each filter reads the first path and writes the second. Parameter types differ between
     * filters: FilterLimiter takes floats where FilterEQ and FilterGain take ints.
     */
    public native static int FilterEQ(String encFileName1, String encFileTemp,int startMsec, int endMsec, int[] equalizer, boolean selectedOnOff);
    /**
     * Every filter ends with selectedOnOff. Echo, Reverb and Flanger pass their settings as
     * floats.
     */
    public native static int FilterEcho(String encFileName1, String encFileTemp, int startMsec, int endMsec, float bpm, float beats, float decay, boolean selectedOnOff);
    public native static int FilterReverb(String encFileName1, String encFileTemp, int startMsec, int endMsec, float roomSize, float wet, float dry, float damping, float width, boolean selectedOnOff);
    public native static int FilterGain(String encFileName1, String encFileTemp,int startMsec, int endMsec, float gain, boolean selectedOnOff);
    /**
     * Limiter and Compressor are the only filters with no startMsec and endMsec.
     */
    public native static int FilterLimiter(String encFileName1, String encFileTemp,float ceilingDb, float thresholdDb, float releaseSec, boolean selectedOnOff);
    public native static int FilterPitchShifting(String encFileName1, String encFileTemp,int startMsec, int endMsec, int semitones, boolean selectedOnOff);
    public native static int FilterFlanger(String encFileName1, String encFileTemp,int startMsec,int endMsec, float depth,float rate, float feedback, boolean selectedOnOff);
    public native static int FilterCompressor(String encFileName1, String encFileTemp, float knee_dp, float ratio, float outputGain, float maxAttackMS,float releaseMs, float floatthresholdfp, boolean selectedOnOff);
    public native static int FilterAutoTune(String encFileName1, String encFileTemp,int startMsec, int endMsec, int key, boolean selectedOnOff);
    public native static int FilterTimeStretch(String encFileName1, String encFileTemp,int startMsec, int endMsec, float tempo, boolean selectedOnOff);

    /**
     * The rename is done by native code, not through java.io.File.
     */
    public native static int RenameAudioFile(String encFileName1, String outEncodedFileName);
}
