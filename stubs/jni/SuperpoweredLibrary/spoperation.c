/* Stand-in for the SuperpoweredLibrary native library (with its LAME encoder entry points), which is
 * not served. Implements every JNI function of com.zalrefen.moviesoundeditor.SPOperation on 16-bit
 * PCM WAV files (44-byte header, 44.1 kHz stereo): the work is done here in C or by Debian's sox,
 * ffmpeg and lame programs. Positions are milliseconds clamped to the file; an end below 0 means the
 * end of the file. Functions return 0 on success and -1 on failure. */
#include <jni.h>
#include <limits.h>
#include <math.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define J(name) JNIEXPORT jint JNICALL Java_com_zalrefen_moviesoundeditor_SPOperation_##name
#define V(name) JNIEXPORT void JNICALL Java_com_zalrefen_moviesoundeditor_SPOperation_##name

extern char **environ;

/* n stereo frames, s interleaved L/R in the int16 scale */
typedef struct { int rate; long n; float *s; } Wav;
typedef struct { char in[PATH_MAX], out[PATH_MAX]; Wav w; long a, b; } Job;

static void str(JNIEnv *e, jstring s, char *buf) {
    jsize n = s ? (*e)->GetStringUTFLength(e, s) : PATH_MAX;
    buf[0] = 0;
    if (n < PATH_MAX) {
        (*e)->GetStringUTFRegion(e, s, 0, (*e)->GetStringLength(e, s), buf);
        buf[n] = 0;
    }
}

static int run(char *const argv[]) {
    pid_t pid;
    int st;
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", 0, 0);
    posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", 1, 0);
    int r = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    if (r != 0) return -1;
    while (waitpid(pid, &st, 0) < 0) {}
    return WIFEXITED(st) && WEXITSTATUS(st) == 0 ? 0 : -1;
}

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }

static int load(const char *path, Wav *w) {
    unsigned char h[8], f[16] = {0};
    int ch = 0, bits = 0;
    w->s = NULL;
    w->n = 0;
    FILE *in = fopen(path, "rb");
    if (!in) return -1;
    if (fread(h, 1, 8, in) != 8 || memcmp(h, "RIFF", 4) || fread(h, 1, 4, in) != 4 || memcmp(h, "WAVE", 4)) {
        fclose(in);
        return -1;
    }
    while (fread(h, 1, 8, in) == 8) {
        long size = le32(h + 4);
        if (!memcmp(h, "fmt ", 4)) {
            if (fread(f, 1, 16, in) != 16) break;
            ch = f[2] | f[3] << 8;
            w->rate = le32(f + 4);
            bits = f[14] | f[15] << 8;
            fseek(in, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(h, "data", 4)) {
            if (bits != 16 || ch < 1) break;
            long at = ftell(in);
            fseek(in, 0, SEEK_END);
            long rest = ftell(in) - at;
            fseek(in, at, SEEK_SET);
            if (size == 0 || size > rest) size = rest;
            long frames = size / (2 * ch);
            int16_t *raw = malloc(size + 2);
            w->s = malloc(sizeof(float) * 2 * (frames + 1));
            frames = fread(raw, 2 * ch, frames, in);
            for (long i = 0; i < frames; i++) {
                w->s[2 * i] = raw[i * ch];
                w->s[2 * i + 1] = raw[i * ch + (ch > 1)];
            }
            free(raw);
            w->n = frames;
            fclose(in);
            return 0;
        } else {
            fseek(in, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(in);
    return -1;
}

static void header(FILE *out, int rate, uint32_t bytes) {
    uint32_t h[11] = {0x46464952, 36 + bytes, 0x45564157, 0x20746d66, 16, 0x00020001, rate, rate * 4, 0x00100004,
                      0x61746164, bytes};
    fwrite(h, 4, 11, out);
}

/* writes frames [from, to) of w */
static int save(const char *path, Wav *w, long from, long to) {
    FILE *out = fopen(path, "wb");
    if (!out) return -1;
    header(out, w->rate, (to - from) * 4);
    int16_t buf[4096];
    for (long i = 2 * from; i < 2 * to;) {
        int k = 0;
        for (; k < 4096 && i < 2 * to; k++, i++) {
            float v = roundf(w->s[i]);
            buf[k] = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
        }
        fwrite(buf, 2, k, out);
    }
    return fclose(out) == 0 ? 0 : -1;
}

static long at(Wav *w, long ms) {
    long f = (long) ((long long) ms * w->rate / 1000);
    return f < 0 ? 0 : f > w->n ? w->n : f;
}

static int begin(JNIEnv *e, Job *j, jstring in, jstring out, long start, long end) {
    str(e, in, j->in);
    str(e, out, j->out);
    if (load(j->in, &j->w)) return -1;
    j->a = at(&j->w, start);
    j->b = end < 0 ? j->w.n : at(&j->w, end);
    if (j->b < j->a) j->b = j->a;
    return 0;
}

static int finish(Job *j, int r) {
    if (r == 0) r = save(j->out, &j->w, 0, j->w.n);
    free(j->w.s);
    return r;
}

/* runs sox with the effects fx on frames [a, b) and puts the result in p */
static int sox(Job *j, const char *fx, Wav *p) {
    char t1[PATH_MAX + 8], t2[PATH_MAX + 8], buf[512], *argv[64] = {"sox", "-V1", t1, t2};
    int n = 4;
    snprintf(t1, sizeof t1, "%s.1.wav", j->out);
    snprintf(t2, sizeof t2, "%s.2.wav", j->out);
    snprintf(buf, sizeof buf, "%s", fx);
    for (char *t = strtok(buf, " "); t && n < 63; t = strtok(NULL, " ")) argv[n++] = t;
    argv[n] = NULL;
    int r = save(t1, &j->w, j->a, j->b) || run(argv) || load(t2, p) ? -1 : 0;
    unlink(t1);
    unlink(t2);
    return r;
}

/* replaces frames [a, b) by p; keep holds the segment length */
static void splice(Job *j, Wav *p, int keep) {
    long m = keep ? j->b - j->a : p->n, n = j->w.n - (j->b - j->a) + m;
    float *s = calloc(2 * n + 2, sizeof(float));
    memcpy(s, j->w.s, sizeof(float) * 2 * j->a);
    memcpy(s + 2 * j->a, p->s, sizeof(float) * 2 * (p->n < m ? p->n : m));
    memcpy(s + 2 * (j->a + m), j->w.s + 2 * j->b, sizeof(float) * 2 * (j->w.n - j->b));
    free(j->w.s);
    free(p->s);
    j->w.s = s;
    j->w.n = n;
}

static int soxfx(Job *j, const char *fx, int keep) {
    Wav p;
    if (j->a == j->b) return 0;
    if (sox(j, fx, &p)) return -1;
    splice(j, &p, keep);
    return 0;
}

/* ---- decoding ---- */

static int decode(JNIEnv *e, jstring jin, jstring jout, long ms) {
    char in[PATH_MAX], out[PATH_MAX], raw[PATH_MAX + 8], t[32];
    str(e, jin, in);
    str(e, jout, out);
    snprintf(raw, sizeof raw, "%s.raw", out);
    snprintf(t, sizeof t, "%.3f", (ms < 0 ? 0 : ms) / 1000.0);
    char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-i", in, "-vn", "-f", "s16le", "-acodec", "pcm_s16le",
                    "-ar", "44100", "-ac", "2", "-t", t, raw, NULL};
    if (ms < 0) argv[16] = raw, argv[17] = NULL;
    int r = run(argv);
    FILE *src = r ? NULL : fopen(raw, "rb"), *dst = src ? fopen(out, "wb") : NULL;
    if (dst) {
        fseek(src, 0, SEEK_END);
        long size = ftell(src) & ~3L;
        fseek(src, 0, SEEK_SET);
        header(dst, 44100, size);
        char buf[65536];
        for (long k; size > 0 && (k = fread(buf, 1, size < 65536 ? size : 65536, src)) > 0; size -= k) fwrite(buf, 1, k, dst);
        r = fclose(dst) == 0 ? 0 : -1;
    } else {
        r = -1;
    }
    if (src) fclose(src);
    unlink(raw);
    return r;
}

J(SuperPoweredFileSupport)(JNIEnv *e, jclass c, jstring path) {
    char in[PATH_MAX];
    str(e, path, in);
    char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-i", in, "-map", "0:a:0", "-t", "0.1", "-f", "null", "-", NULL};
    return run(argv);
}

J(AudioDecoder)(JNIEnv *e, jclass c, jstring in, jlong till, jstring out) { return decode(e, in, out, till < 0 ? 0 : till); }

J(AudioFullDecoder)(JNIEnv *e, jclass c, jstring in, jstring out) { return decode(e, in, out, -1); }

/* ---- MP3 (settings kept from initMP3Encoder) ---- */

static int mp3Bitrate = 128, mp3Mode = 1, mp3Quality = 2;

V(initMP3Encoder)(JNIEnv *e, jclass c, jint channels, jint rate, jint bitrate, jint mode, jint quality) {
    mp3Bitrate = bitrate;
    mp3Mode = channels == 1 ? 3 : mode;
    mp3Quality = quality;
}

V(startMP3Encoding)(JNIEnv *e, jclass c, jstring jin, jstring jout) {
    char in[PATH_MAX], out[PATH_MAX], b[16], m[2] = {"sjdm"[mp3Mode & 3], 0}, q[16];
    str(e, jin, in);
    str(e, jout, out);
    snprintf(b, sizeof b, "%d", mp3Bitrate);
    snprintf(q, sizeof q, "%d", mp3Quality);
    char *argv[] = {"lame", "--quiet", "--cbr", "-b", b, "-m", m, "-q", q, in, out, NULL};
    run(argv);
}

V(destroyMP3Encoder)(JNIEnv *e, jclass c) { mp3Bitrate = 128, mp3Mode = 1, mp3Quality = 2; }

/* ---- editing: AudioEditorFileEdit passes the segment's start and end ---- */

J(trimAudio)(JNIEnv *e, jclass c, jstring in, jstring out, jint start, jint end) {
    Job j;
    if (begin(e, &j, in, out, start, end)) return -1;
    int r = save(j.out, &j.w, j.a, j.b);
    free(j.w.s);
    return r;
}

J(cutAudio)(JNIEnv *e, jclass c, jstring in, jstring out, jint start, jint end) {
    Job j;
    if (begin(e, &j, in, out, start, end)) return -1;
    memmove(j.w.s + 2 * j.a, j.w.s + 2 * j.b, sizeof(float) * 2 * (j.w.n - j.b));
    j.w.n -= j.b - j.a;
    return finish(&j, 0);
}

J(RenameAudioFile)(JNIEnv *e, jclass c, jstring jin, jstring jout) {
    char in[PATH_MAX], out[PATH_MAX];
    str(e, jin, in);
    str(e, jout, out);
    if (rename(in, out) == 0) return 0;
    char *argv[] = {"mv", "-f", in, out, NULL};
    return run(argv);
}

/* ---- voice effects on [start, end] ---- */

static int effect(JNIEnv *e, jstring in, jstring out, jint start, jint end, const char *fx) {
    Job j;
    if (begin(e, &j, in, out, start, end)) return -1;
    return finish(&j, soxfx(&j, fx, 1));
}

#define EFFECT(name, fx) \
    J(name)(JNIEnv *e, jclass c, jstring in, jstring out, jstring tmp, jint s, jint t, jboolean p) { \
        return effect(e, in, out, s, t, fx); }
#define EFFECT2(name, fx) \
    J(name)(JNIEnv *e, jclass c, jstring in, jstring out, jstring tmp, jstring score, jint s, jint t, jboolean p) { \
        return effect(e, in, out, s, t, fx); }

EFFECT(AudioEffectChipmunk, "pitch 800")
EFFECT(AudioEffectRobot, "overdrive 8 echo 0.8 0.8 5 0.7 10 0.6 15 0.5 gain -6")
EFFECT2(AudioEffectGhost, "pitch -300 reverse reverb 90 reverse tremolo 3 40")
EFFECT(AudioEffectChorus, "chorus 0.7 0.9 55 0.4 0.25 2 -t 60 0.32 0.4 2.3 -t 40 0.3 0.3 1.3 -s")
EFFECT(AudioEffectSecret, "pitch -600 lowpass 2500 overdrive 5")
EFFECT2(AudioEffectRadio, "highpass 300 lowpass 3400 overdrive 10 gain -4")
EFFECT2(AudioEffectBatman, "pitch -700 bass +6 reverb 20")
EFFECT(AudioEffectMartian, "pitch 300 phaser 0.8 0.74 3 0.4 0.5 -t tremolo 20 60")
EFFECT(AudioEffectMale, "pitch -400")
EFFECT(AudioEffectFemale, "pitch 400")

/* ---- mixing: song1 placed at off1 ms, song2 (from skip2 ms on) at off2 ms, mixed until until ms ---- */

enum { FULL, SEGMENT, AT };

static int mix(JNIEnv *e, jstring js1, jstring js2, jstring jout, float v1, float v2, long skip2, long off1, long off2,
               long until, int mode) {
    char p1[PATH_MAX], p2[PATH_MAX], out[PATH_MAX];
    Wav s1, s2, o;
    str(e, js1, p1);
    str(e, js2, p2);
    str(e, jout, out);
    if (load(p1, &s1)) return -1;
    if (load(p2, &s2)) {
        free(s1.s);
        return -1;
    }
    o.rate = s1.rate;
    long a1 = off1 < 0 ? 0 : (long) ((long long) off1 * o.rate / 1000), end1 = a1 + s1.n;
    o.n = end1;
    long a2 = at(&o, off2), from2 = at(&s2, skip2), end2 = a2 + s2.n - from2;
    long stop = mode == SEGMENT ? (until < 0 ? end1 : at(&o, until)) : mode == AT ? end1 : end2;
    if (mode == FULL && end2 > end1) o.n = end2;
    o.s = calloc(2 * o.n + 2, sizeof(float));
    for (long i = 0; i < 2 * s1.n; i++) o.s[2 * a1 + i] = v1 * s1.s[i];
    for (long i = a2; i < stop && i < end2; i++) {
        o.s[2 * i] += v2 * s2.s[2 * (i - a2 + from2)];
        o.s[2 * i + 1] += v2 * s2.s[2 * (i - a2 + from2) + 1];
    }
    int r = save(out, &o, 0, o.n);
    free(s1.s);
    free(s2.s);
    free(o.s);
    return r;
}

J(AudioMixAt)(JNIEnv *e, jclass c, jstring s1, jstring s2, jstring out, jstring tmp, jfloat v1, jfloat v2,
              jfloat skip2, jint off1, jint off2, jboolean restore) {
    return mix(e, s1, s2, out, v1, v2, (long) skip2, off1, off2, -1, AT);
}

J(AudioMixSegment)(JNIEnv *e, jclass c, jstring s1, jstring s2, jstring out, jstring tmp, jfloat v1, jfloat v2,
                   jfloat skip2, jint off1, jint off2, jint until, jboolean restore) {
    return mix(e, s1, s2, out, v1, v2, (long) skip2, off1, off2, until, SEGMENT);
}

J(AudioMixFull)(JNIEnv *e, jclass c, jstring s1, jstring s2, jstring out, jstring tmp, jfloat v1, jfloat v2,
                jint off1, jint off2, jboolean restore) {
    return mix(e, s1, s2, out, v1, v2, 0, off1, off2, -1, FULL);
}

/* ---- filters on [start, end] ---- */

J(FilterGain)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jfloat gain, jboolean p) {
    Job j;
    if (begin(e, &j, in, out, s, t)) return -1;
    for (long i = 2 * j.a; i < 2 * j.b; i++) j.w.s[i] *= gain;
    return finish(&j, 0);
}

/* feedback echo: delay beats * 60 / bpm seconds, each repeat scaled by decay */
J(FilterEcho)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jfloat bpm, jfloat beats, jfloat decay,
              jboolean p) {
    Job j;
    if (begin(e, &j, in, out, s, t)) return -1;
    long d = bpm > 0 ? (long) (beats * 60 / bpm * j.w.rate) : 0;
    for (long i = 2 * (j.a + d); d > 0 && i < 2 * j.b; i++) j.w.s[i] += decay * j.w.s[i - 2 * d];
    return finish(&j, 0);
}

/* five peaking bands, gains in dB */
J(FilterEQ)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jintArray gains, jboolean p) {
    static const int hz[5] = {60, 230, 910, 3600, 14000};
    jint g[5] = {0};
    char fx[256];
    int k = 0;
    Job j;
    if (gains) (*e)->GetIntArrayRegion(e, gains, 0, (*e)->GetArrayLength(e, gains) < 5 ? (*e)->GetArrayLength(e, gains) : 5, g);
    for (int i = 0; i < 5; i++) k += snprintf(fx + k, sizeof fx - k, "equalizer %d 1q %d ", hz[i], g[i]);
    if (begin(e, &j, in, out, s, t)) return -1;
    return finish(&j, soxfx(&j, fx, 1));
}

/* sliders 0..1: room size, wet, dry, damping, stereo width */
J(FilterReverb)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jfloat room, jfloat wet, jfloat dry,
                jfloat damp, jfloat width, jboolean p) {
    char fx[128];
    Job j;
    Wav w;
#define PCT(x) ((x) < 0 ? 0 : (x) > 1 ? 100 : (x) * 100)
    snprintf(fx, sizeof fx, "reverb -w %.0f %.0f %.0f %.0f", PCT(room), PCT(damp), PCT(room), PCT(width));
    if (begin(e, &j, in, out, s, t)) return -1;
    if (j.a < j.b) {
        if (sox(&j, fx, &w)) return finish(&j, -1);
        for (long i = 0; i < 2 * (j.b - j.a); i++) j.w.s[2 * j.a + i] = dry * j.w.s[2 * j.a + i] + (i < 2 * w.n ? wet * w.s[i] : 0);
        free(w.s);
    }
    return finish(&j, 0);
}

J(FilterPitchShifting)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jint semitones, jboolean p) {
    char fx[32];
    Job j;
    snprintf(fx, sizeof fx, "pitch %d", semitones * 100);
    if (begin(e, &j, in, out, s, t)) return -1;
    return finish(&j, semitones ? soxfx(&j, fx, 1) : 0);
}

/* depth 0..1 of a 10 ms sweep, rate in Hz, feedback in percent */
J(FilterFlanger)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jfloat depth, jfloat rate, jfloat feedback,
                 jboolean p) {
    char fx[96];
    Job j;
    snprintf(fx, sizeof fx, "flanger 0 %.2f %.0f 71 %.2f", depth < 0 ? 0 : depth > 1 ? 10 : depth * 10,
             feedback < -95 ? -95 : feedback > 95 ? 95 : feedback, rate < 0.1 ? 0.1 : rate > 10 ? 10 : rate);
    if (begin(e, &j, in, out, s, t)) return -1;
    return finish(&j, soxfx(&j, fx, 1));
}

/* rate 1 keeps the tempo, 0.5 plays the segment at half speed (twice as long) */
J(FilterTimeStretch)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jfloat rate, jboolean p) {
    char fx[32];
    Job j;
    snprintf(fx, sizeof fx, "tempo %f", rate);
    if (begin(e, &j, in, out, s, t)) return -1;
    return finish(&j, rate > 0 ? soxfx(&j, fx, 0) : -1);
}

/* peak compressor over the whole file: gains in dB, attack/release in seconds, ratio 0 = limiter */
static void dynamics(Wav *w, float inDb, float outDb, float wet, float attack, float release, float thrDb, float ratio) {
    float gin = powf(10, inDb / 20), gout = powf(10, outDb / 20), thr = 32768 * powf(10, thrDb / 20), env = 0;
    float ca = attack > 0 ? expf(-1 / (attack * w->rate)) : 0, cr = release > 0 ? expf(-1 / (release * w->rate)) : 0;
    for (long i = 0; i < w->n; i++) {
        float *x = w->s + 2 * i, l = gin * fmaxf(fabsf(x[0]), fabsf(x[1])), c = l > env ? ca : cr, g = 1;
        env = c * env + (1 - c) * l;
        if (env > thr) g = (ratio == 0 ? thr : thr * powf(env / thr, 1 / ratio)) / env;
        for (int k = 0; k < 2; k++) x[k] = wet * x[k] * gin * g * gout + (1 - wet) * x[k];
    }
}

J(FilterCompressor)(JNIEnv *e, jclass c, jstring in, jstring out, jfloat inDb, jfloat outDb, jfloat wet, jfloat attack,
                    jfloat release, jfloat thrDb, jboolean p) {
    Job j;
    if (begin(e, &j, in, out, 0, -1)) return -1;
    dynamics(&j.w, inDb, outDb, wet, attack, release, thrDb, 3);
    return finish(&j, 0);
}

/* ceiling and threshold in dB (the input is raised by -threshold), release in seconds */
J(FilterLimiter)(JNIEnv *e, jclass c, jstring in, jstring out, jfloat ceilDb, jfloat thrDb, jfloat release, jboolean p) {
    Job j;
    if (begin(e, &j, in, out, 0, -1)) return -1;
    dynamics(&j.w, -thrDb, 0, 1, 0, release, ceilDb, 0);
    return finish(&j, 0);
}

/* pitch correction to the major scale of key (0 = C): YIN pitch per 512 frames, two-tap delay-line shifter */
J(FilterAutoTune)(JNIEnv *e, jclass c, jstring in, jstring out, jint s, jint t, jint key, jboolean p) {
    enum { W = 1024, H = 512, MIN = 40, MAX = 600, D = 2048 };
    static const int major[12] = {1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1};
    Job j;
    if (begin(e, &j, in, out, s, t)) return -1;
    long n = j.b - j.a;
    float *x = malloc(sizeof(float) * (2 * n + 2)), *m = malloc(sizeof(float) * (n + 1)), d[MAX + 1], ratio = 1, ph = 0;
    memcpy(x, j.w.s + 2 * j.a, sizeof(float) * 2 * n);
    for (long i = 0; i < n; i++) m[i] = (x[2 * i] + x[2 * i + 1]) / 2;
    for (long i = 0; i < n; i++) {
        if (i % H == 0) {
            ratio = 1;
            if (i + W + MAX < n) {
                float sum = 0;
                int tau = 0;
                for (int k = 1; k <= MAX && !tau; k++) {
                    float acc = 0;
                    for (int q = 0; q < W; q++) acc += (m[i + q] - m[i + q + k]) * (m[i + q] - m[i + q + k]);
                    sum += acc;
                    d[k] = sum > 0 ? acc * k / sum : 1;
                    if (k > MIN && d[k - 1] < 0.15f && d[k - 1] <= d[k]) tau = k - 1;
                }
                if (tau) {
                    float midi = 69 + 12 * log2f(j.w.rate / (float) tau / 440), best = 1000;
                    for (int note = (int) midi - 2; note <= (int) midi + 2; note++)
                        if (major[((note - key) % 12 + 12) % 12] && fabsf(note - midi) < fabsf(best - midi)) best = note;
                    ratio = powf(2, (best - midi) / 12);
                }
            }
        }
        ph += (1 - ratio) / D;
        ph -= floorf(ph);
        for (int ch = 0; ch < 2; ch++) {
            float y = 0;
            for (int tap = 0; tap < 2; tap++) {
                float q = ph + tap * 0.5f, dl, f, wgt;
                q -= floorf(q);
                dl = q * D;
                wgt = sinf((float) M_PI * q);
                long k = (long) floorf(i - dl);
                f = i - dl - k;
                if (k >= 0) y += wgt * wgt * ((1 - f) * x[2 * k + ch] + (k + 1 < n ? f * x[2 * (k + 1) + ch] : 0));
            }
            j.w.s[2 * (j.a + i) + ch] = y;
        }
    }
    free(x);
    free(m);
    return finish(&j, 0);
}
