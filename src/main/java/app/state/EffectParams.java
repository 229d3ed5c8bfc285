/*
 * Holds audio effect settings as mutable static fields shared across the app, each with a starting
 * value. Nothing here checks or bounds the values, so every reader sees whatever was last
 * assigned.
 */
package app.state;

public class EffectParams {
    public static float echoBeats = 0.125f;
    public static int volumeLevel = 10;
    public static int bandIndex = 0;
    /**
     * Five entries, all zero until assigned.
     */
    public static int[] bandLevels = new int[5];

    public static float bassBoost = 0.0f;

    public static float mixLevel = 0.3f;
    public static float depth = 0.5f;
    public static int echoDelay = 0;
    public static float stereoWidth = 0.9f;
    public static float roomSize = 0.2f;
    public static float wet = 0.1f;

    public static float intensity = 0.3f;
    public static float damping = 1.0f;

    public static float midBoost = 0.0f;
    public static float echoBpm = 60.0f;
    public static float noiseFloor = 5.0f;
    public static float offsetX = 0.0f;
    public static float offsetY = 0.0f;
    public static float rate = 0.5f;
    public static float dry = 0.8f;
    public static float scale = 1.0f;
    public static float smoothing = 0.003f;

    public static float trebleBoost = 0.0f;
    public static float echoDecay = 0.0f;

    public static float tempo = 0.5f;
}
