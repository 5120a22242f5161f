/*
 * Parses an exercise's parameter string into one of three setups and builds chord-progression
 * questions with their two-staff notation. The constructor picks the setup by prefix: "X" gives
 * fixed progressions, "Y" gives a pool of chords plus a sequence length, and no prefix maps scale
 * steps 1-7 onto standard triads. createQuestion either regenerates every fixed progression inside
 * the note range or draws one random sequence from the pool, using placeInRange to generate the
 * notes. getNotation hides the chords behind question marks, while buildNotation draws them with a
 * key signature taken from the base scale and the answer pitch.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.MelodicLine;
import answer.ScaleAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.notation.TextSymbol;

import app.notation.builder.NotationBuilder;

import music.ChordSymbol;
import music.Clef;
import music.KeySignature;
import music.Pitch;
import music.TrainingNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChordProgressionExercise extends Exercise {
    /**
     * Voicing choice for the chords. The constructor selects it by ordinal from the parameter
     * string, so the order of these constants is part of the stored format.
     */
    public enum ChordPosition {

        ALL_ROOT(R.string.chord_progs_positions_all_root),
        INVERSIONS_CLOSE(R.string.chord_progs_positions_inv_close),
        INVERSIONS_OPEN(R.string.chord_progs_positions_inv_open);

        public int labelResId;

        ChordPosition(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getResources().getString(labelResId);
        }
    }

    public final ScaleAnswer baseScale;
    /**
     * Chord spec strings used as the random pool; null in "X" mode.
     */
    public final List chords;
    /**
     * Fixed MelodicLine progressions; null unless the parameters start with "X".
     */
    public final List progressions;
    /**
     * Raw progression strings, kept only so getLevelCount can count progressions; null outside "X"
     * mode.
     */
    private final List progressionParams;
    public final ChordPosition position;
    public final int chordLength;
    public final boolean randomized;

    public ChordProgressionExercise(DBExercise dbEx) {
        super(dbEx);

        String params = dbEx.getParams();

        // Format "X<scale>;<progressions>;<position index>": progressions are separated by "I" and
        // each one's chords by ",". An empty second field leaves the progression list empty.
        if(params.startsWith("X")) {
            String[] p = params.substring(1).split(";");

            baseScale = ScaleAnswer.parse(p[0]);
            // A position index outside 0-2 throws ArrayIndexOutOfBoundsException.
            position = ChordPosition.values()[Integer.parseInt(p[2])];
            progressions = new ArrayList();
            progressionParams = new ArrayList();
            if(p[1].length() > 0) {
                for(String prog : p[1].split("I")) {
                    progressionParams.add(prog);
                    String[] progChords = prog.split(",");
                    MelodicLine line = new MelodicLine(baseScale, progChords, position);
                    progressions.add(line);
                }
            }
            chords = null;
            chordLength = 0;
            randomized = false;
        }
        else if(params.startsWith("Y")) {
            // Format "Y<scale>;<chords separated by I>;<position index>;<sequence length>".
            String[] p = params.substring(1).split(";");

            baseScale = ScaleAnswer.parse(p[0]);
            chords = new ArrayList();
            if(p[1].length() > 0) {
                chords.addAll(Arrays.asList(p[1].split("I")));
            }
            position = ChordPosition.values()[Integer.parseInt(p[2])];
            chordLength = Integer.parseInt(p[3]);
            progressions = null;
            progressionParams = null;
            randomized = false;
        }
        else {
            //parameters without prefix: base scale and comma-separated scale steps (1-7)
            String[] p = params.split(";");

            baseScale = ScaleAnswer.parse(p[0]);
            String[] steps = p[1].split(",");
            chords = new ArrayList();
            // Two tables of seven chord specs, one per scale kind, indexed by scale step minus
            // one.
            String[] standardChords = baseScale.startsWithFourth() ?
                    new String[]{"P1/M3P5", "M2/m3P5", "M3/m3P5", "P4/M3P5", "P5/M3P5", "M6/m3P5", "M7/m3d5"} :
                    new String[]{"P1/M3P5", "M2/m3d5", "m3/M3P5", "P4/m3P5", "P5/m3P5", "m6/M3P5", "m7/M3P5"};
            for(String s: steps) {
                if(s != null && s.length() > 0) {
                    // A step of "1" selects index 0, so steps "1,4,5" pick entries 0, 3 and 4.
                    // Empty tokens such as those from a trailing comma are skipped, and a step
                    // outside 1-7 throws.
                    chords.add(standardChords[Integer.parseInt(s) - 1]);
                }
            }
            // Fixed setup for this mode: root position, three chords per question, randomized.
            position = ChordPosition.ALL_ROOT;
            chordLength = 3;
            progressions = null;
            progressionParams = null;
            randomized = true;
        }
    }


    private void placeInRange(MelodicLine line, int low, int high) {
        // Splits the range into two parts. With low 48 and high 72 the span is 25, so halfLength
        // is 12 and halfRest is 25 - 12 - 1 = 12.
        int halfLength = (high - low + 1) / 2;
        int halfRest = high - low + 1 - halfLength - 1;

        line.generate(position, halfLength, halfRest);
    }


    @Override
    public int getLevelCount(Context context) {
        // "X" mode counts progressions; the other modes count chords in the pool.
        return progressionParams != null ? progressionParams.size() : chords.size();
    }

    @Override
    public int getStepCount() {
        return 2;
    }

    /**
     * Requires chords to be set, which holds only outside "X" mode.
     */
    public List getChords() {
        List chordList = new ArrayList();
        for (Object o: chords) {
            chordList.add(new ChordSymbol((String) o, false));
        }
        return chordList;
    }

    @Override
    public Question createQuestion(Context context, int step, int low, int high) {
        // The same MelodicLine objects are regenerated in place for every question and all of them
        // are offered as choices.
        if(progressions != null) {
            for(Object o : progressions) {
                MelodicLine line = (MelodicLine) o;

                placeInRange(line, low, high);
            }
            return new Question(this, progressions);
        }
        else {
            // Builds a single line of chordLength chords drawn from the pool. An empty pool makes
            // Random.nextInt throw.
            int[] stepIndices = new int[chordLength];
            String[] stepStrings = new String[chordLength];
            for(int i = 0; i < chordLength; i++) {
                // Redraws until a chord differs from the one before it, so no chord follows
                // itself. A pool of one chord repeats that chord.
                do {
                    stepIndices[i] = random.nextInt(chords.size());
                } while (i > 0 && chords.size() > 1 && stepIndices[i] == stepIndices[i - 1]);
                stepStrings[i] = (String) chords.get(stepIndices[i]);
            }

            MelodicLine line = new MelodicLine(baseScale, stepStrings, position);
            placeInRange(line, low, high);

            List questions = new ArrayList();
            questions.add(line);
            return new Question(this, questions);
        }
    }


    @Override
    protected Question tryGenerate(Context context, int level, NoteRange noteRange) {
        // Keeps the MIDI number that the superclass chose but lets Pitch.fromMidiByKey choose the
        // spelling. Scales that start with a fourth keep the pitch exactly as produced.
        Question question = super.tryGenerate(context, level, noteRange);
        if(!baseScale.startsWithFourth()) {
            question.answer = Pitch.fromMidiByKey(question.answer.midiNumber(), false);
        }
        return question;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    @Override
    public Staff getNotation(Context context, Question question) {
        MelodicLine line = (MelodicLine) question.getChoice();

        NotationBuilder builder = new NotationBuilder();
        // Staff 0 and staff 1 are later given treble and bass clefs by buildNotation.
        Staff staff = builder.createStaves(context, 2);
        builder.addDefaultRest(0);
        builder.addWholeRest(1);

        //prepend a question mark to both staves for every step
        for(int i = 0; i < line.steps.size(); i++) {
            staff.addElementAt(new TextSymbol(1.5f, "?"), 0);
            staff.addElementAt(new TextSymbol(1.5f, "?"), 1);
        }

        return staff;
    }

    /**
     * Returns a list of note groups: an optional group holding only the answer pitch, then a group
     * that is always empty, then one group per range from getIntRanges, each spelled with sharps
     * from its MIDI number.
     */
    public List buildChordNotes(Context context, Question question, boolean showNotes, boolean showRoot) {
        List notes = new ArrayList();

        if(showRoot) {
            List root = new ArrayList();
            root.add(question.answer);
            notes.add(root);
        }

        // Added unconditionally, so with both flags false the result is a single empty group.
        notes.add(new ArrayList());

        if(showNotes) {
            MelodicLine line = (MelodicLine) question.getChoice();
            for(Object nr: line.getIntRanges(question.answer)) {
                List nrNotes = new ArrayList();
                List<TrainingNote> nrPitches = (List) nr;
                for (TrainingNote pitch : nrPitches) {
                    nrNotes.add(Pitch.fromMidiSharp(pitch.midi));
                }
                notes.add(nrNotes);
            }
        }
        return notes;
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        MelodicLine line = (MelodicLine) question.getChoice();
        // The note ranges are computed relative to the answer pitch, and the same key signature is
        // placed on the treble and bass staves before the chords are added.
        List specs = line.getNoteRanges(question.answer);
        NotationBuilder builder = new NotationBuilder();
        Staff staff = builder.createStaves(context, 2);
        builder.addDefaultRest(0);
        builder.addWholeRest(1);

        KeySignature keySignature = new KeySignature(baseScale, question.answer);
        builder.addAccidentalNote(keySignature, 0, Clef.TREBLE);
        builder.addAccidentalNote(keySignature, 1, Clef.BASS);
        builder.addChords(specs, null, 0);

        return staff;
    }

    @Override
    public String getAnswerText(Context context, Question question, TrainingItem trainingItem) {
        return "";
    }

    @Override
    public String getSubText(Context context, boolean longVersion) {
        String result = "";
        // Produces "<base scale caption>: <scale label>. <position label>."
        result += context.getResources().getString(R.string.chord_progs_base_scale) + ": " + baseScale.getLabel(context, this) + ".";
        result += " " + (position.getLabel(context) + ".");
        return result;
    }

    @Override
    public String getMainText(Context context, boolean longVersion) {
        String result;
        if(progressions != null) {
            result = context.getResources().getString(R.string.chord_progs_progressions) + ": ";
            for(Object o: progressions) {
                result += ((MelodicLine) o).getLabel(context, this) + ", ";
            }
            // Drops the trailing ", ". With no progressions this instead removes the ": " after
            // the caption, leaving only the caption.
            result = result.substring(0, result.length() - 2);
        }
        else {
            result = context.getResources().getString(R.string.chord_progs_chords) + ": ";
            for(Object o: getChords()) {
                result += ((ChordSymbol) o).formatFor(baseScale) + ", ";
            }
            result = result.substring(0, result.length() - 2);
            // Appends the sequence length after the chord list.
            result += ", " + context.getResources().getString(R.string.chord_progs_length) + ": " + chordLength ;
        }
        return result;
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return context.getResources().getString(R.string.training_caption_chord_progs);
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

}
