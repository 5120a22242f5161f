/*
 * Tallies correct and incorrect answer counts per training item and renders them as a single
 * comma-separated line. recordAnswer finds or creates the ResultEntry whose musicElement equals
 * the given item and adds n to one of its two counters. getEntries exposes the live list in
 * first-seen order. Both classes are Serializable so a report can be put into a Bundle and read
 * back.
 */
package training;

import answer.TrainingItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ResultReport implements Serializable {

    private final ArrayList<ResultEntry> entries = new ArrayList<>();

    /**
     * A linear search keeps at most one entry per equal item, so a repeated item adds to its
     * existing counters instead of appending a new entry.
     */
    public void recordAnswer(TrainingItem musicElement, boolean correct, int n) {
        ResultEntry resultEntry = null;
        for (ResultEntry entry : entries) {
            if (entry.musicElement.equals(musicElement)) {
                resultEntry = entry;
                break;
            }
        }
        if (resultEntry == null) {
            resultEntry = new ResultEntry();
            resultEntry.musicElement = musicElement;
            entries.add(resultEntry);
        }
        if (correct) {
            resultEntry.correct += n;
        } else {
            resultEntry.incorrect += n;
        }
    }

    public ArrayList<ResultEntry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        String out = "";
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            ResultEntry entry = (ResultEntry) iterator.next();
            out += entry + ", ";
        }
        // Strips the trailing ", " left by the loop; an empty report returns "" without reaching
        // the substring call.
        if (out.length() > 0) {
            out = out.substring(0, out.length() - 2);
        }
        return out;
    }

    public static class ResultEntry implements Serializable {
        public TrainingItem musicElement;
        public int correct;
        public int incorrect;

        @Override
        public String toString() {
            return "musicElement:" + musicElement.getCode() + " correct:" + correct + " incorrect:" + incorrect;
        }
    }
}
