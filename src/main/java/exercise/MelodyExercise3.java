/*
 * Generates melody-dictation questions. A random stepwise melody in one scale is built as
 * intervals relative to a C4 reference. It is then placed on a random tonic whose key signature
 * and notes fit the configured limits and note range. The tonic is stored in the question's answer
 * field, and every other method turns the single MelodyRhythmAnswer choice into pitches through
 * getNotes with that tonic. getNotation shows only the given first note, buildNotation shows the
 * whole melody, and isCorrect compares the entered notes by MIDI number.
 */
package exercise;

import android.content.Context;

import app.exercise.Exercise;
import app.exercise.KeyFactory;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.exercise.TonalCenter;
import app.settings.ExercisePrefs;
import app.sound.SoundPlayerManager;
import app.util.AppUtils;

import answer.Interval;
import answer.IntervalQuestion;
import answer.MelodyRhythmAnswer;
import answer.ScaleAnswer;
import answer.TrainingItem;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.KeySignature;
import music.Pitch;
import music.TrainingNote;
import music.ScaleTypes;

import java.util.ArrayList;
import java.util.List;

public class MelodyExercise3 extends Exercise {
    public final boolean major;
    public final int maxAccidentals;
    public final int noteCount;
    public final int maxStep;

    /**
     * Params are semicolon-separated in this order: major flag, note count, maximum step in
     * semitones and maximum accidentals. Only "1" in the first field selects major. Fewer than
     * four fields throw ArrayIndexOutOfBoundsException, and a non-numeric field throws
     * NumberFormatException.
     */
    public MelodyExercise3(DBExercise exercise) {
        super(exercise);

        String[] parts = exercise.getParams().split(";");
        major = parts[0].equals("1");
        noteCount = Integer.parseInt(parts[1]);
        maxStep = Integer.parseInt(parts[2]);
        maxAccidentals = Integer.parseInt(parts[3]);
    }

    @Override
    public boolean hasPlayback() {
        return true;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    /**
     * Minor mode uses entry 5 of ScaleTypes.majorScales, cast to ScaleAnswer. The same scale
     * drives interval building, key signature and tonal span.
     */
    public ScaleAnswer getScale() {
        return major ? ScaleTypes.majorScale : (ScaleAnswer) ScaleTypes.majorScales.get(5);
    }

    @Override
    public Question tryGenerate(Context context, int step, NoteRange range) {
        ScaleAnswer scale = getScale();
        // With nextInt(3) giving 0 to 2, this is -2, -1 or 0. It only feeds the interval list that
        // the first note is drawn from.
        int allowedAlterations = -2 + random.nextInt(3);

        // The loop has no attempt limit. It starts again with a fresh melody whenever no tonic is
        // kept or a note leaves the range, and returns only once both checks pass.
        while (true) {
            List intervals = IntervalQuestion.buildIntervals(scale, allowedAlterations);
            List melody = new ArrayList();
            melody.add(intervals.get(random.nextInt(intervals.size())));

            // each further note stays within maxStep of the previous one and never repeats it
            for (int i = 0; i < noteCount; i++) {
                // The loop runs noteCount times after the first pick, so the melody holds
                // noteCount + 1 notes. Each pitch is taken against the C4 reference, so deltas
                // compare like with like before a tonic exists.
                IntervalQuestion lastInterval = (IntervalQuestion) melody.get(melody.size() - 1);
                Pitch lastPitch = (Pitch) lastInterval.getNotes(Pitch.NOTE_C_4, this).get(0);
                int lastOctave = lastInterval.octave;
                List allowedIntervals = new ArrayList();
                // Candidates come from the octave below, the same octave and the octave above the
                // last note, so a step may cross an octave boundary.
                allowedIntervals.addAll(IntervalQuestion.buildIntervals(scale, lastOctave - 1));
                allowedIntervals.addAll(IntervalQuestion.buildIntervals(scale, lastOctave));
                allowedIntervals.addAll(IntervalQuestion.buildIntervals(scale, lastOctave + 1));

                List filteredIntervals = new ArrayList();
                for (IntervalQuestion interval : (List<IntervalQuestion>) allowedIntervals) {
                    Pitch next = (Pitch) interval.getNotes(Pitch.NOTE_C_4, this).get(0);
                    int delta = next.midiNumber() - lastPitch.midiNumber();
                    // Keeps moves of at most maxStep semitones either way, excluding a repeated
                    // note. For example, with maxStep 2 and a last MIDI number of 64, 62 and 65
                    // pass, while 67 (delta 3) and 64 (delta 0) are dropped.
                    if (Math.abs(delta) <= maxStep && delta != 0) {
                        filteredIntervals.add(interval);
                    }
                }


                melody.add(filteredIntervals.get(random.nextInt(filteredIntervals.size())));
            }

            TonalCenter tonalCenter = ExercisePrefs.getTonalContext(context);
            int asce = tonalCenter.spanAbove(getScale());
            int desc = tonalCenter.spanBelow(getScale());

            int minNote = range.getLowBound();
            int maxNote = range.getHighBound();
            int registerMin = SoundPlayerManager.minNote;
            int registerMax = SoundPlayerManager.maxNote;

            // The tonic range is the user's range narrowed so that the scale's span above and
            // below still fits the player's register. For example, range 48–72, register 21–108
            // and spans of 12 give max(48, 33) = 48 to min(72, 96) = 72.
            int min = Math.max(minNote, registerMin + desc);
            int max = Math.min(maxNote, registerMax - asce);

            Pitch selectedTonicPitch = null;

            // Each of the ten tries overwrites selectedTonicPitch, with null when the key
            // signature has more than maxAccidentals accidentals. The value after the loop is
            // therefore what the tenth try left.
            for (int i = 0; i < 10; i++) {
                int tonicPitchMidiNumber = min + random.nextInt(max - min + 1);
                selectedTonicPitch = Pitch.fromMidiByKey(tonicPitchMidiNumber, isMajor());
                if (new KeySignature(getScale(), selectedTonicPitch).count > maxAccidentals) {
                    selectedTonicPitch = null;
                }
            }

            if (selectedTonicPitch == null) {
                continue;
            }

            MelodyRhythmAnswer answer = new MelodyRhythmAnswer(melody, major);

            // Every note, transposed to the tonic, must lie within the user's range inclusive. One
            // stray note rejects the whole melody.
            boolean allInRange = true;
            for (Pitch pitch: (List<Pitch>) answer.getNotes(selectedTonicPitch, this)) {
                if (pitch.midiNumber() > maxNote || pitch.midiNumber() < minNote) {
                    allInRange = false;
                }
            }

            if (!allInRange) {
                continue;
            }

            // The melody is the only choice. The answer field carries the tonic that getNotes
            // needs everywhere else.
            List choices = new ArrayList();
            choices.add(answer);
            Question q = new Question(this, choices);
            q.answer = selectedTonicPitch;
            return q;
        }
    }

    @Override
    public String getAnswerText(Context context, Question step, TrainingItem selectedItem) {
        return "";
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        return buildMelodyNotation(context, question, new ArrayList());
    }

    private Clef buildKey(Question question) {
        MelodyRhythmAnswer chord = (MelodyRhythmAnswer) question.getChoice();
        List pitches = chord.getNotes(question.answer, this);
        return KeyFactory.INSTANCE.clefFor(pitches);
    }

    private KeySignature createKeyRange(Question question) {
        return new KeySignature(getScale(), question.answer);
    }

    /**
     * Draws the first melody note, then each entered note respelled from its MIDI number with the
     * key's accidental, so partialAnswer.size() + 1 notes appear.
     */
    public Staff buildKeyNotation(Context context, Question question, List partialAnswer) {
        MelodyRhythmAnswer chord = (MelodyRhythmAnswer) question.getChoice();
        List chordNotes = chord.getNotes(question.answer, this);
        KeySignature keySpan = createKeyRange(question);

        NotationBuilder builder = NotationBuilder.createWithOptions(context, buildKey(question), keySpan, 1.0f);

        for (int i = 0; i < partialAnswer.size() + 1; i++) {
            Pitch next = i == 0 ? (Pitch) chordNotes.get(0) :
                    Pitch.fromMidi(((TrainingNote) partialAnswer.get(i - 1)).midi, keySpan.accidental);
            builder.addNote(next, null, false, true);
        }

        return builder.score;
    }

    /**
     * Draws every melody note as a one- or two-note chord. Melody index i pairs with partialAnswer
     * entry i - 1 because the first note is given.
     */
    public Staff buildMelodyNotation(Context context, Question question, List partialAnswer) {
        MelodyRhythmAnswer melodyAnswer = (MelodyRhythmAnswer) question.getChoice();
        List questionChord = melodyAnswer.getNotes(question.answer, this);
        KeySignature keySpan = createKeyRange(question);

        NotationBuilder builder = NotationBuilder.createWithOptions(context, buildKey(question), keySpan, 1.0f);

        for (int i = 0; i < questionChord.size(); i++) {
            Pitch pitch = (Pitch) questionChord.get(i);
            // a wrongly answered note is drawn in red next to the expected one
            Pitch correctPitch = i <= 0 || i > partialAnswer.size() ? null : ((TrainingNote) partialAnswer.get(i - 1)).midi != pitch.midiNumber() ? Pitch.fromMidi(((TrainingNote) partialAnswer.get(i - 1)).midi, keySpan.accidental) : null;
            List notesInfo = new ArrayList();
            Integer[] colors;
            if (correctPitch != null) {
                notesInfo.add(correctPitch);
                notesInfo.add(pitch);
                colors = new Integer[]{AppUtils.getMaterialRedColor(), null};
            } else {
                notesInfo.add(pitch);
                colors = new Integer[]{null};
            }
            builder.addChordWithOffset(notesInfo, colors, 0.0f);
        }

        return builder.score;
    }

    @Override
    public String getSubText(Context context, boolean shortText) {
        return "Key signature with max. " + maxAccidentals + " of ♯/♭.";
    }

    @Override
    public String getMainText(Context context, boolean shortText) {
        String text = "";

        text += String.format(context.getResources().getString(R.string.melody_notes), noteCount);
        text += ", max. step ";
        text += new Interval(maxStep).getShortName(context, false);
        text += ", " + (major ? "major" : "minor");
        text += " " + context.getResources().getString(R.string.solfege_base_scale);

        return text;
    }

    @Override
    public Staff getNotation(Context context, Question step) {
        return buildKeyNotation(context, step, new ArrayList());
    }

    public boolean isMajor() {
        return major;
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return "Melody in " + question.answer.toLocalizedName(null) + " " + (major ? "major" : "minor");
    }

    @Override
    public boolean isCorrect(Question step, List choice) {
        MelodyRhythmAnswer chord = (MelodyRhythmAnswer) step.getChoice();
        List notes = new ArrayList(choice);
        List<Pitch> expectedNotes = chord.getNotes(step.answer, this);
        // the first note is given, so the answer starts with the second one
        notes.add(0, new TrainingNote(expectedNotes.get(0).midiNumber()));

        // The lengths must match after the given note is prepended, so a five-note melody needs
        // four entered notes. Comparison is by MIDI number only, so spelling does not matter.
        if (expectedNotes.size() != notes.size()) {
            return false;
        }
        for (int i = 0; i < notes.size(); i++) {
            if (expectedNotes.size() <= i) {
                return false;
            }
            if (((TrainingNote)notes.get(i)).midi != ((Pitch) expectedNotes.get(i)).midiNumber()) {
                return false;
            }
        }
        return true;
    }
}
