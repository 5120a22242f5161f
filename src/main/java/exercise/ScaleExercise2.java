/*
 * Reads a scale key, a comma-separated list of solfege note names and optional note-name-style and
 * tonal-center indices from the ';'-separated parameter string. tryGenerate draws a random answer
 * pitch inside the practice range, narrowed so the tonal center's span around it fits the sound
 * player's limits, and lets Question pick one of the note items. That pitch, with the scale, sets
 * the key signature and the clef of every staff drawn; getNotation shows the staff with '?' while
 * buildNotation shows the chosen note. Question and answer texts both add a key description built
 * from the same pitch and scale.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.ScaleAnswer;
import answer.SolfegeNoteAnswer;
import answer.TrainingItem;
import app.exercise.Exercise;
import app.exercise.KeyFactory;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.exercise.TonalCenter;
import app.notation.TextSymbol;
import app.settings.ExercisePrefs;
import app.sound.SoundPlayerManager;
import app.notation.builder.NotationBuilder;
import music.Clef;
import music.KeySignature;
import music.Pitch;
import music.TrainingNote;
import music.Intervals;

import java.util.ArrayList;
import java.util.List;

/**
 * Exercise where a note heard within a scale has to be named.
 */
public class ScaleExercise2 extends Exercise {

    private final String scaleKey;
    public final String noteNames;// comma separated note names
    /**
     * Null when the third field is missing or empty; getNoteNameStyle then falls back to
     * ExercisePrefs.getToneNames.
     */
    public final Integer noteNameStyle;
    /**
     * Null when there is no fourth field, and getTonalCenter then uses the stored preference
     * index; a present but empty fourth field makes parseInt throw NumberFormatException.
     */
    public final Integer tonalCenterIndex;

    public ScaleExercise2(DBExercise dbExercise) {
        super(dbExercise);
        String[] values = dbExercise.getParams().split(";");
        this.scaleKey = values[0];
        this.noteNames = values[1];
        if (values.length > 2 && values[2].length() > 0)
            this.noteNameStyle = Integer.parseInt(values[2]);
        else
            this.noteNameStyle = null;
        if (values.length > 3)
            this.tonalCenterIndex = Integer.parseInt(values[3]);
        else
            this.tonalCenterIndex = null;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    /**
     * Parses scaleKey again on every call and keeps only the first ascending scale; tryGenerate
     * and the notation helpers call it several times per question.
     */
    public ScaleAnswer getScale() {
        return (ScaleAnswer) ScaleExercise.parseScales(scaleKey, Intervals.Direction.ASCENDING).get(0);
    }

    /**
     * Each comma-separated token becomes a SolfegeNoteAnswer, in order; tryGenerate and
     * getMainText both parse noteNames this way.
     */
    public static List<TrainingItem> parseNoteList(String notess) {
        String[] noteValues = notess.split(",");
        List<TrainingItem> noteItems = new ArrayList<>();
        for(String note : noteValues)
            noteItems.add(SolfegeNoteAnswer.parse(note));
        return noteItems;
    }

    public TonalCenter getTonalCenter(Context context) {
        int index = tonalCenterIndex != null ? tonalCenterIndex : ExercisePrefs.getTonalContextTypeIndex(context);
        // The index, explicit or from preferences, selects a TonalCenter by ordinal, so it must
        // lie within values().
        return TonalCenter.values()[index];
    }

    public ExercisePrefs.TonalNoteNames getNoteNameStyle(Context context) {
        if(noteNameStyle == null)
            return ExercisePrefs.getToneNames(context);
        else
            return ExercisePrefs.TonalNoteNames.values()[noteNameStyle];
    }

    /**
     * The result is passed to Pitch.fromMidiByKey when the answer pitch is created.
     */
    public boolean isMinor() {
        return getScale().startsWithFourth();
    }

    @Override
    public Question tryGenerate(Context context, int encounters, NoteRange noteRange) {
        List<TrainingItem> notes = new ArrayList<>(ScaleExercise2.parseNoteList(noteNames));
        // adjust boundaries by tonal center
        TonalCenter tonalCenter = getTonalCenter(context);
        int tonalTop = tonalCenter.spanAbove(getScale());
        int tonalBottom = tonalCenter.spanBelow(getScale());
        // Example with a practice range of 48..84, player limits assumed at 21 and 108, and spans
        // of 5 below and 7 above: minPitch stays 48 and maxPitch 84, because the practice range is
        // already the narrower one.
        TrainingNote minPitch = new TrainingNote(Math.max(noteRange.getLowBound(), SoundPlayerManager.minNote+tonalBottom));
        TrainingNote maxPitch = new TrainingNote(Math.min(noteRange.getHighBound(), SoundPlayerManager.maxNote-tonalTop));
        Question question = new Question(this, Exercise.shrinkRandomly(notes, encounters));
        // The offset stays below maxPitch.midi - minPitch.midi, so the answer runs from minPitch
        // to one semitone under maxPitch; with 48 and 84 it lies in 48..83.
        question.answer = Pitch.fromMidiByKey(minPitch.midi + Exercise.random.nextInt(maxPitch.midi - minPitch.midi), isMinor());
        return question;
    }

    private KeySignature buildAnswerNotes(Question question) {
        return new KeySignature(getScale(), question.answer);
    }

    /**
     * The clef is chosen from the chosen item's pitches relative to the answer pitch, so it
     * follows the question's register.
     */
    private Clef buildAnswerDisplay(Question question) {
        SolfegeNoteAnswer answerNote = (SolfegeNoteAnswer) question.getChoice();
        List<Pitch> notes = answerNote.getNotes(question.answer, this);
        return KeyFactory.INSTANCE.clefFor(notes);
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        SolfegeNoteAnswer answerNote = (SolfegeNoteAnswer) question.getChoice();
        List<Pitch> answerNotes = answerNote.getNotes(question.answer, this);

        NotationBuilder builder = NotationBuilder.createWithOptions(context, buildAnswerDisplay(question), buildAnswerNotes(question),
                    1.0f);
        // Only the first pitch of the chosen item is drawn.
        builder.addNote(answerNotes.get(0), null);
        return builder.score;
    }

    @Override
    public String getSubText(Context context, boolean ongoing) {
        String text = getScale().format(context, this, null) + " " + context.getResources().getString(R.string.solfege_base_scale);
        // Style and tonal center are mentioned only when set in the parameters, not when they come
        // from preferences.
        if(this.noteNameStyle != null) {
            text += ". Note names: " + context.getResources().getString(ExercisePrefs.TonalNoteNames.values()[noteNameStyle].labelResId);
        }
        if(this.tonalCenterIndex != null) {
            text += ". Tonal center: " + context.getResources().getString(TonalCenter.values()[tonalCenterIndex].stringId);
        }
        return text;
    }

    @Override
    public String getMainText(Context context, boolean ongoing) {
        String notes = "";
        for(TrainingItem item : ScaleExercise2.parseNoteList(noteNames))
            notes += item.format(context, this, null) + ", ";
        // Trims the trailing ', ' left by the loop.
        return notes.substring(0, notes.length()-2);
    }

    @Override
    public Staff getNotation(Context context, Question question) {
        // Same clef and key signature as buildNotation, but a '?' symbol is inserted at element 0
        // instead of the note.
        NotationBuilder builder = NotationBuilder.createWithOptions(context, buildAnswerDisplay(question), buildAnswerNotes(question),
                1.0f);
        TextSymbol textSymbol = new TextSymbol(1.5f, "?");
        builder.score.addElementAt(textSymbol, 0);
        return builder.score;
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return "What note do you hear?" + "\n" + "(" + MelodyExercise2.describeKey(question.answer, getScale()) + ")";
    }

    @Override
    public String getAnswerText(Context context, Question question, TrainingItem answer) {
        // answer must be a SolfegeNoteAnswer; the chord caption resource is reused for the detail
        // text, followed by the key description.
        String correctStr = ((SolfegeNoteAnswer) answer).format(context, this, null);
        return context.getResources().getString(R.string.training_caption_correct_answer_detail_chords, correctStr)
                + "\n" + "(" + MelodyExercise2.describeKey(question.answer, getScale()) + ")";
    }
}
