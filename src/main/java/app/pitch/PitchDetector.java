/*
 * Captures mono 16-bit microphone audio on a background thread and turns each 1024-sample block
 * into a pitch estimate through a native MPM routine. Every estimate goes to a PitchMedianFilter,
 * which smooths it and notifies the listener. One shared instance owns the recorder, buffers and
 * thread. start2 opens the microphone and launches the loop, and stop ends the loop and releases
 * the microphone; the running flag is checked by the loop and by both of these methods.
 */
package app.pitch;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import app.analytics.Analytics;

import com.calrilia.guitartools.modes.tuner.audiojni.JniPitchMPM;

public class PitchDetector {

    private static PitchDetector instance;

    /**
     * Tried in this order; the first rate with a positive getMinBufferSize is used for both
     * recording and the native detector.
     */
    public static final int[] SAMPLE_RATES = {44100, 22050, 48000, 16000, 11025, 8000};

    AudioRecord recorder;

    short[] shortBuffer;
    float[] floatBuffer;
    boolean running;

    public PitchMedianFilter smoother;

    Thread thread;

    private final Context context;

    int minBufferSize;

    int sampleRate;

    int chunkSize;
    /**
     * Get the shared instance of this class.
     */
    public static PitchDetector getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived instance does
        // not hold on to an activity.
        if (instance == null) {
            instance = new PitchDetector(context.getApplicationContext());
        }

        return instance;
    }

    private PitchDetector(Context ctx) {
        context = ctx;
        smoother = new PitchMedianFilter();
        // use the first sample rate in the list that the microphone supports
        for (int sr : SAMPLE_RATES) {
            if ((this.minBufferSize = AudioRecord.getMinBufferSize(sr, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)) > 0) {
                this.sampleRate = sr;
                break;
            }
        }
        // half of the minimum buffer size
        this.chunkSize = minBufferSize / 2;

        // The native detector is set up for blocks of exactly this length, and each block fills
        // both buffers before analysis.
        floatBuffer = new float[ 1024];
        shortBuffer = new short[floatBuffer.length];

        //Init the backend
        JniPitchMPM.initMPM(sampleRate, floatBuffer.length);
    }

    //read PCM data from the microphone
    public void recordLoop() {
        // Runs on the worker thread until running is cleared. It also returns early if the
        // recorder is gone or a read returns a negative error code, and exceptions are logged
        // rather than thrown.
        try {
            float result = -1.0f;
            while (running) {
                if (recorder == null) {
                    return;
                }
                int readShorts = 0;
                int numberOfShort = 0;
                // AudioRecord.read may deliver fewer samples than requested, so reads continue
                // from the filled offset until the block is full.
                do {
                    if (recorder == null) {
                        return;
                    }
                    numberOfShort = recorder.read(
                            shortBuffer,
                            readShorts,
                            shortBuffer.length - readShorts);
                    if (numberOfShort<0) {
                        Log.e("TEST","numberOfShort="+numberOfShort);
                        return;
                    }
                    readShorts += numberOfShort;
                } while (readShorts < shortBuffer.length);

                // Dividing by 32768 maps the 16-bit range -32768..32767 onto -1 up to just under
                // 1.
                for (int i = 0; i < floatBuffer.length; i++) {
                    //convert shorts to floats
                    floatBuffer[i] = shortBuffer[i] / 32768.0f;
                    if (floatBuffer[i] > 1.0f)
                        floatBuffer[i] = 1.0f;
                    if (floatBuffer[i] < -1.0f)
                        floatBuffer[i] = -1.0f;
                }

                result = JniPitchMPM.getPitchMPM(floatBuffer);

                // The filter decides whether the listener hears this value; because this runs on
                // the worker thread, onPitch does too.
                smoother.addPitch(result);

            }
        } catch (Exception e) {
            Analytics.getInstance(context).logException(e);
        }
    }

    /**
     * Set a listener of this class.
     * notifications only occur when pitch is present.
     * if the listener is null, no notification occur.
     */

    public void setListener(PitchListener listener) {
        smoother.listener = listener;
    }

    /**
     * Start listening to pitch events
     */
    public synchronized void start2() {
        if (running)
            return;
        if (recorder!=null)
        {
            stop();
        }
        recorder  = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        // If the recorder fails to initialise, one retry follows a 100 ms pause. A second failure
        // throws, and the first failure and a successful retry are both reported to analytics.
        if (recorder.getState()!=AudioRecord.STATE_INITIALIZED) {
            Analytics.getInstance(context).logException(new Exception("audioRecord not inited [1. try] ("+sampleRate+"|"+minBufferSize+")"));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            recorder  = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new RuntimeException("audioRecord not inited [2. try] ("+sampleRate+"|"+minBufferSize+")");
            }
            Analytics.getInstance(context).logException(new Exception("audioRecord repaired after 2. try"));
        }


        recorder.startRecording();

        // running must be true before the thread starts, or recordLoop would exit at once.
        running = true;
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    recordLoop();
                } catch(Exception e) {
                    Analytics.getInstance(context).logException(e);
                }
            }
        });
        thread.start();
    }


    /**
     * Stop the recorder
     */
    public synchronized void stop() {
        if (!running)
            return;

        // Clearing running lets the loop finish its current block, and joining before release
        // keeps the worker from reading a released recorder.
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
        }

        //and the mic can now be released
        recorder.release();
        recorder = null;
        System.gc();
    }

    /**
     * Receives smoothed pitches from the median filter on the recording thread.
     */
    public interface PitchListener {
        /**
         * An event fired when a pitch has been recognized
         *
         * @param pitch the detected pitch in Hz, always > 0
         */
        void onPitch(float pitch);
    }
}
