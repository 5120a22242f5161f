/*
 * Base for notation symbols that take up time, exposing each one's duration.
 */
package app.notation;

import music.NoteDuration;

import java.io.Serializable;

public abstract class TimedSymbol extends NotationSymbol implements Serializable {
    public TimedSymbol() {
    }

    abstract public NoteDuration getDuration();
}
