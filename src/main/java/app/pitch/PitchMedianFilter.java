/*
 * Smooths raw pitch estimates by keeping the last 100 values, marking out-of-range ones, and
 * passing the median of the values counted in the last gapMs window to the listener.
 */
package app.pitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PitchMedianFilter {


    PitchDetector.PitchListener listener;
    private LinkedList history;

    int hitsPerSecond;
    public int gapMs;
    long lastTimeMs = -1;
    int hitCount = 0;

    List sortedPitches = new ArrayList(100);

    public PitchMedianFilter()
    {
        history = new LinkedList();
    }

    /**
     * Uses the newest hitsPerSecond entries, skips marked ones, and takes the upper median at
     * index size/2, so 220, 221 and 440 give 221. Nothing is reported before the first window
     * closes, because the count starts at 0.
     */
    private void publishMedian() {
        if (history.size()<hitsPerSecond)
            return;

        sortedPitches.clear();
        String s = "";
        for (int i=0;i<hitsPerSecond;i++) {
            int index = history.size()-hitsPerSecond +i;
            Float aFloat = (Float) history.get(index);
            if (aFloat>0) {
                sortedPitches.add(aFloat);
                s = s + aFloat + ",";
            }
        }

        if (sortedPitches.size()==0)
            return;

        Collections.sort(sortedPitches);

        Float median =  (Float) sortedPitches.get(sortedPitches.size()/2);
        if (median > 0) {
            if (listener != null) {
                listener.onPitch(median);
            }
        }
    }


    private void updateRate() {
        if (lastTimeMs ==-1) {
            lastTimeMs = System.currentTimeMillis();
            return;
        }
        if (System.currentTimeMillis() - lastTimeMs >gapMs) {
            hitsPerSecond = hitCount;
            hitCount = 0;

            lastTimeMs = System.currentTimeMillis();
        }
        hitCount++;
    }
    void addPitch(float pitch) {
        Float fres = pitch;
        // Values outside 60 to 660 Hz are stored as -1, so they keep their slot in the history but
        // never reach the median.
        if (pitch>660 || pitch<60)
        {
            fres = -1f;
        }
        history.add(fres);
        if (history.size()>100)
            history.pop();

        updateRate();
        publishMedian();

    }
}
