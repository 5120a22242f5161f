/*
 * One generated question. choices must be non-empty, since choiceIndex is drawn at construction;
 * answer is filled in afterwards, by tryGenerate when a question comes through Exercise.
 */
package app.exercise;

import answer.TrainingItem;

import music.Pitch;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    public final List choices;

    /** index of the randomly picked choice */
    public final int choiceIndex;

    public Pitch answer;

    public TrainingItem rule;

    public Exercise exercise;

    public Question(Exercise exercise, List choices) {
        this.exercise = exercise;
        this.choices = choices;
        choiceIndex = Exercise.random.nextInt(choices.size());
    }

    public TrainingItem getChoice() {
        return (TrainingItem) choices.get(choiceIndex);
    }
}
