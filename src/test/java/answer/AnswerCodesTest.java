package answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import java.util.List;

import exercise.ChordProgressionExercise;
import exercise.RhythmExercise;
import music.Accidental;
import music.AnswerSequence;
import music.Clef;
import music.Intervals;
import music.Meter;
import music.NoteDuration;
import music.Pitch;
import music.ScaleTypes;
import music.TiedNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The equality and stored codes training uses to check an answer and to read stored results back. */
@RunWith(RobolectricTestRunner.class)
public class AnswerCodesTest {

    @Test
    public void scalesAreEqualByStepsAndDirectionAndSurviveTheirCode() {
        ScaleAnswer major = ScaleTypes.majorScale;
        ScaleAnswer aeolian = (ScaleAnswer) ScaleTypes.majorScales.get(5);
        ScaleAnswer descending = new ScaleAnswer(major.getIntervals(false), Intervals.Direction.DESCENDING);

        assertEquals(major, ScaleAnswer.parse(major.getCode()));
        assertEquals(major.hashCode(), ScaleAnswer.parse(major.getCode()).hashCode());
        assertEquals(descending, ScaleAnswer.parse(descending.getCode()));
        assertNotEquals(major, descending);
        // A scale code must hold neither "I" nor ";". Progression params put ";" after a scale
        // code, as in ExerciseQuestionTest.
        assertFalse(major.getCode().contains("I") || major.getCode().contains(";"));
        assertTrue(major.startsWithFourth());
        // a progression answered chord by chord equals the voiced one that was played
        String[] romans = {"P1/M3P5", "P4/M3P5", "P5/M3P5"};
        MelodicLine played = new MelodicLine(major, romans, ChordProgressionExercise.ChordPosition.ALL_ROOT);
        // Even after it is voiced, the line must equal one built from the same romans, because the
        // answer entered chord by chord is never voiced.
        played.generate(ChordProgressionExercise.ChordPosition.ALL_ROOT, 12, 12);
        assertEquals(new MelodicLine(major, romans, ChordProgressionExercise.ChordPosition.ALL_ROOT), played);
        assertEquals(played, MelodicLine.parse(played.getCode()));
        assertFalse(aeolian.startsWithFourth());
        // the closing step completes the octave (RomanDegrees builds chords from it)
        int sum = 0;
        for (int step : aeolian.getIntervals(true)) sum += step;
        assertEquals(12, sum);
        List<Pitch> down = descending.getNotes(Pitch.NOTE_C_4, null);
        // Descending from C4 (60): the first note is the octave above, 72, and the eighth note, at
        // index 7, is C4 itself.
        assertEquals(72, down.get(0).midiNumber());
        assertEquals(60, down.get(7).midiNumber());
    }

    @Test
    public void tonalAnswersCountFromTheMajorScale() {
        // "3-1" is the major third lowered by one semitone: 4 - 1 = 3.
        SolfegeNoteAnswer flatThree = SolfegeNoteAnswer.parse("3-1");
        assertEquals(3, flatThree.semitones());
        assertEquals("3-1", flatThree.getCode());
        assertEquals(SolfegeNoteAnswer.parse("4+1"), SolfegeNoteAnswer.parse(SolfegeNoteAnswer.parse("4+1").getCode()));
        // minor sung from La: the minor tonic is the major 6th, its 3rd (b3) the major tonic
        assertEquals(SolfegeNoteAnswer.parse("6"), SolfegeNoteAnswer.complement(SolfegeNoteAnswer.parse("1")));
        assertEquals(SolfegeNoteAnswer.parse("1"), SolfegeNoteAnswer.complement(flatThree));

        // Steps are relative. From C4 (60): 60 + 4 = 64, then 64 - 2 = 62. Index 0 is the start
        // note itself.
        IntervalSteps melody = new IntervalSteps(new int[]{4, -2});
        List<Pitch> notes = melody.getNotes(Pitch.NOTE_C_4, null);
        assertEquals(64, notes.get(1).midiNumber());
        assertEquals(62, notes.get(2).midiNumber());
        // Steps that go both up and down give the key type ANY.
        assertEquals(Intervals.Direction.ANY, melody.getKeyType());
        assertEquals(melody, IntervalSteps.parse(melody.getCode()));
    }

    @Test
    public void writtenIntervalIsRightWhateverItsNotesAndRhythmsSurviveTheirCode() {
        IntervalAnswer asked = new IntervalAnswer(Clef.TREBLE, music.Interval.thirdMinorAscending, Pitch.NOTE_E_4);
        // the interval keypad builds its answer from number and quality alone
        IntervalAnswer typed = new IntervalAnswer(Clef.TREBLE,
                new music.Interval(music.Interval.IntervalNumber.THIRD, music.Interval.Quality.MINOR), Pitch.NOTE_E_4);
        assertEquals(asked, typed);
        assertEquals(asked.hashCode(), typed.hashCode());
        assertNotEquals(asked, new IntervalAnswer(Clef.TREBLE, music.Interval.thirdMajor, Pitch.NOTE_E_4));
        IntervalAnswer read = IntervalAnswer.parse(asked.getCode());
        assertEquals(asked, read);
        // A minor third up from E4 (64) is G4 (67).
        assertEquals(Pitch.NOTE_G_4.midiNumber(), read.resolve().midiNumber());

        // A quarter, a tied eighth and an eighth fill one 2/4 bar: 1 + 1/2 + 1/2 = 2 beats.
        AnswerSequence rhythm = new AnswerSequence(new Meter(2, 4));
        rhythm.addStep(new Pitch(RhythmExercise.defaultDuration, 4, Accidental.NATURAL, NoteDuration.QUARTER, false));
        rhythm.addStep(new TiedNote(NoteDuration.EIGHTH, false));
        rhythm.addStep(new Pitch(RhythmExercise.defaultDuration, 4, Accidental.NATURAL, NoteDuration.EIGHTH, false));
        RhythmAnswer answer = new RhythmAnswer(rhythm);
        assertEquals(answer, RhythmAnswer.parse(answer.getCode()));
        // A rhythm answer gives no pitches, whatever the start note.
        assertTrue(answer.getNotes(Pitch.NOTE_C_4, null).isEmpty());
    }
}
