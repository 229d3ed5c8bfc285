package app.state;

/**
 * Effect settings live in static fields, so every change is global to the process.
 */
public class EffectParams {
    public static float attack = 0.125f;
    public static int bandCount = 10;
    public static int bandIndex = 0;
    /**
     * Holds 5 entries while bandCount starts at 10, so the count does not size this array.
     */
    public static int[] bandLevels = new int[5];

    public static float bassBoost = 0.0f;

    public static float mixLevel = 0.3f;
    public static float depth = 0.5f;
    public static int echoDelay = 0;
    public static float echoDecay = 0.9f;
    public static float fadeIn = 0.2f;
    public static float fadeOut = 0.1f;

    public static float intensity = 0.3f;
    public static float gainMax = 1.0f;

    public static float midBoost = 0.0f;
    public static float maxLength = 60.0f;
    public static float noiseFloor = 5.0f;
    public static float offsetX = 0.0f;
    public static float offsetY = 0.0f;
    public static float rate = 0.5f;
    public static float reverbMix = 0.8f;
    public static float scale = 1.0f;
    public static float smoothing = 0.003f;

    public static float trebleBoost = 0.0f;
    public static float threshold = 0.0f;

    public static float tempo = 0.5f;
}
