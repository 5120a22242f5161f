/*
 * libguitaraudiojni: the native pitch detector behind
 * com.calrilia.guitartools.modes.tuner.audiojni.JniPitchMPM.
 *
 * McLeod Pitch Method (P. McLeod, G. Wyvill, "A smarter way to find pitch", 2005):
 * normalised square difference function (NSDF) of one window, key maxima (the highest
 * point of each positive lobe after the first positive-going zero crossing), the first
 * key maximum reaching K_THRESHOLD times the highest one, parabolic interpolation of
 * that peak; pitch = sample rate / period. -1 when no pitch is found.
 */
#include <jni.h>
#include <stdlib.h>

/* a key maximum within this fraction of the highest one is taken as the period */
#define K_THRESHOLD 0.93
/* below this NSDF peak value the window counts as unvoiced */
#define MIN_CLARITY 0.5
/* below this mean square (about -70 dBFS) the window counts as silence */
#define MIN_ENERGY 1e-7

static float sampleRate;
static int bufferSize;
static double *nsdf;
static int *keyMax;

JNIEXPORT jboolean JNICALL
Java_com_calrilia_guitartools_modes_tuner_audiojni_JniPitchMPM_initMPM(JNIEnv *env, jclass cls,
        jfloat sampleRateHz, jint inputSize)
{
    (void) env;
    (void) cls;
    if (sampleRateHz <= 0 || inputSize < 4) {
        return JNI_FALSE;
    }
    double *buf = realloc(nsdf, sizeof(double) * (size_t) inputSize);
    if (buf == NULL) {
        return JNI_FALSE;
    }
    nsdf = buf;
    int *keys = realloc(keyMax, sizeof(int) * (size_t) (inputSize / 2 + 1));
    if (keys == NULL) {
        return JNI_FALSE;
    }
    keyMax = keys;
    sampleRate = sampleRateHz;
    bufferSize = inputSize;
    return JNI_TRUE;
}

/* n(tau) = 2 * sum x[j]x[j+tau] / sum (x[j]^2 + x[j+tau]^2), j = 0 .. n-1-tau */
static void computeNsdf(const float *x, int n)
{
    double m = 0;
    for (int j = 0; j < n; j++) {
        m += (double) x[j] * x[j];
    }
    m *= 2;
    for (int tau = 0; tau < n; tau++) {
        if (tau > 0) {
            m -= (double) x[tau - 1] * x[tau - 1] + (double) x[n - tau] * x[n - tau];
        }
        double r = 0;
        for (int j = 0; j < n - tau; j++) {
            r += (double) x[j] * x[j + tau];
        }
        nsdf[tau] = m > 0 ? 2 * r / m : 0;
    }
}

static float pitchOf(const float *x, int n)
{
    double energy = 0;
    for (int j = 0; j < n; j++) {
        energy += (double) x[j] * x[j];
    }
    if (energy / n < MIN_ENERGY) {
        return -1;
    }

    computeNsdf(x, n);

    /* key maxima: the highest point between each positive-going and the next
       negative-going zero crossing; the lobe around tau = 0 is skipped */
    int keyCount = 0;
    int tau = 1;
    while (tau < n && nsdf[tau] > 0) {
        tau++;
    }
    while (tau < n) {
        while (tau < n && nsdf[tau] <= 0) {
            tau++;
        }
        if (tau >= n) {
            break;
        }
        int best = tau;
        while (tau < n && nsdf[tau] > 0) {
            if (nsdf[tau] > nsdf[best]) {
                best = tau;
            }
            tau++;
        }
        /* a lobe cut off by the window end has no real maximum */
        if (tau < n && keyCount < n / 2 + 1) {
            keyMax[keyCount++] = best;
        }
    }
    if (keyCount == 0) {
        return -1;
    }

    double highest = 0;
    for (int i = 0; i < keyCount; i++) {
        if (nsdf[keyMax[i]] > highest) {
            highest = nsdf[keyMax[i]];
        }
    }
    if (highest < MIN_CLARITY) {
        return -1;
    }
    int chosen = keyMax[0];
    for (int i = 0; i < keyCount; i++) {
        if (nsdf[keyMax[i]] >= K_THRESHOLD * highest) {
            chosen = keyMax[i];
            break;
        }
    }

    /* parabola through the peak and its two neighbours */
    double period = chosen;
    if (chosen > 0 && chosen < n - 1) {
        double a = nsdf[chosen - 1], b = nsdf[chosen], c = nsdf[chosen + 1];
        double denom = a - 2 * b + c;
        if (denom != 0) {
            period += 0.5 * (a - c) / denom;
        }
    }
    if (period <= 0) {
        return -1;
    }
    return (float) (sampleRate / period);
}

JNIEXPORT jfloat JNICALL
Java_com_calrilia_guitartools_modes_tuner_audiojni_JniPitchMPM_getPitchMPM(JNIEnv *env, jclass cls,
        jfloatArray input)
{
    (void) cls;
    if (nsdf == NULL || input == NULL) {
        return -1;
    }
    int n = (*env)->GetArrayLength(env, input);
    if (n > bufferSize) {
        n = bufferSize;
    }
    if (n < 4) {
        return -1;
    }
    jfloat *samples = (*env)->GetFloatArrayElements(env, input, NULL);
    if (samples == NULL) {
        return -1;
    }
    float pitch = pitchOf(samples, n);
    (*env)->ReleaseFloatArrayElements(env, input, samples, JNI_ABORT);
    return pitch;
}
