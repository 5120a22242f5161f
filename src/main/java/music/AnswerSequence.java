/*
 * Keeps a timed sequence of steps under one meter, checks that no step straddles a unit of that
 * meter, and renders the sequence as a short text code. Each added step takes its start from
 * total(), the summed lengths of the steps already present. So events stay in order with no gaps
 * between them, and removeLast takes off the newest one. Equality and hashing cover both the meter
 * and the events.
 */
package music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.math.Lists;
import app.math.Multiplier;

public class AnswerSequence implements Serializable {

    /**
     * One entry in the answer: a step and the time at which it starts, set when the step is
     * added.
     */
    public static class Event implements Serializable {
        /**
         * Not final, unlike start, so the step can be swapped; a step of different length does not
         * move later starts, which were fixed when each event was added.
         */
        public Exercise step;
        public final Multiplier start;

        Event(Exercise step, Multiplier start) {
            this.step = step;
            this.start = start;
        }

        /**
         * The length of the step, read from the step itself.
         */
        Multiplier stepValue() {
            return step.getLength();
        }

        public boolean equals(Object o) {
            if (o instanceof Event) {
            	Event e = (Event)o;
                if (e.step.equals(step)) {
                    if (e.start.equals(start)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public int hashCode() {
            // Takes a remainder of each hash and adds them, covering the same two fields that
            // equals compares; boxing to Integer and back leaves the sum unchanged.
            return ((Integer)(step.hashCode() % 1000 + start.hashCode() % 10000)).hashCode();
        }
    }

    public final List<Event> events = new ArrayList<Event>();
    public final Meter start;

    public AnswerSequence(Meter start) {
        this.start = start;
    }

    /**
     * Gives a 1-based position counted in whole meter fractions: with 3/4, time 3/8 gives
     * (3/8)/(3/4)+1 = 3/2, whose int value 1 is the first unit.
     */
    private Multiplier relativeTo(Multiplier time) {
        return time.divide(start.toFraction()).addInteger(1);
    }

    public void addSteps(List events2) {
        for (Iterator i = events2.iterator(); i.hasNext(); ) {
            Exercise s = (Exercise)i.next();
            addStep(s);
        }
    }

    public void addStep(Exercise s) {
        // total() must run before the add, so the new start equals the end of the previous step.
        events.add(new Event(s, total()));
    }

    // an event may not cross a beat boundary, except by ending exactly on the next beat
    public boolean isValid() {
        for (Iterator i = events.iterator(); i.hasNext(); ) {
        	Event base = (Event)i.next();
            Multiplier beat = relativeTo(base.start);
            Multiplier beat2 = relativeTo(base.start.add(base.stepValue()));
            // Example in 2/4: a step at 1/4 of length 1/4 goes from 3/2 to exactly 2 and passes;
            // with length 1/2 it ends at 5/2, which is not whole, so the sequence fails. An empty
            // sequence passes.
            if (beat.intValue() == beat2.intValue()
                    || (beat.intValue() + 1 == beat2.intValue() && beat2.doubleValue() - beat2.intValue() == 0)) {
            } else {
                return false;
            }
        }
        return true;
    }

    public Multiplier total() {
        Multiplier total = Multiplier.ZERO;
        for (Iterator i = events.iterator(); i.hasNext(); ) {
        	Event note = (Event)i.next();
            total = total.add(note.stepValue());
        }
        return total;
    }

    public String toText(boolean simple) {
        // Builds the meter label, a T, then for each event n (Pitch) or r (any other step) plus
        // its duration code and a comma; the final cut removes the last comma, or the T when there
        // are no events.
        String text = start.label() + "T";
        for (Iterator i = events.iterator(); i.hasNext(); ) {
        	Event note = (Event)i.next();
            String nextNote;
            if (note.step instanceof Pitch) {
                nextNote = "n";
            } else {
                nextNote = "r";
            }
            if (!simple) {
                throw new RuntimeException("NOT IMPLEMENTED");
            }
            nextNote = nextNote + "" + note.step.getDuration().toCode();
            text = text + nextNote + ",";
        }
        return text.substring(0, text.length() - 1);
    }

    public boolean equals(Object o) {
        if (o instanceof AnswerSequence) {
        	AnswerSequence s = (AnswerSequence)o;
            if (!start.equals(s.start)) {
                return false;
            }
            if (Lists.listsEqual(events, s.events)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void removeLast() {
        // Throws IndexOutOfBoundsException when there are no events.
        events.remove(events.size() - 1);
    }

    public int hashCode() {
        int h = 0;
        for (Iterator i = events.iterator(); i.hasNext(); ) {
            // Each event adds its hash modulo 1000; because the values are summed, the result does
            // not depend on event order.
            h += ((Object)i.next()).hashCode() % 1000;
        }
        return ((Integer)(h + start.hashCode() % 10000)).hashCode();
    }
}
