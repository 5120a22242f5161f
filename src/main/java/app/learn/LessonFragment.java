/*
 * Shows one lesson of a learning topic as a vertical list of views built in code, and plays
 * notated intervals and chords when their staff regions are tapped. onCreate resolves the lesson
 * from a topic and an index. These come from the arguments on first creation and from the saved
 * state after that, and onSaveInstanceState writes the same two keys back. onCreateView fills the
 * inflated container through buildLessonViews, which turns each lesson part into text, an image, a
 * promotional tile or a NotationView. The notation views carry hotspot callbacks that group
 * pitches into lists and hand them to the shared track player at 120 bpm.
 */
package app.learn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.AboutActivity;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.NotationView;
import com.calrilia.notationlib.Staff;

import app.analytics.Analytics;
import app.notation.BarlineElement;
import app.notation.TextSymbolElement;
import app.sound.AudioTrackPlayer;
import app.sound.SoundPlayerManager;
import app.util.AppUtils;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.Degree;
import music.Interval;
import music.IntervalStack;
import music.NoteDuration;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonFragment extends Fragment {
    /**
     * Only topic and lessonIndex are saved across recreation; lesson is looked up again from them
     * in onCreate.
     */
    private LessonCatalog.Topic topic;
    private int lessonIndex;
    private LessonCatalog.Lesson lesson;

    /**
     * Set in onCreateView before buildLessonViews runs, which adds every lesson view to it.
     */
    private LinearLayout lessonContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the host's menu items would
        // stay visible while this fragment is shown.
        setHasOptionsMenu(true);

        // On first creation the arguments bundle must be present and hold both keys; on recreation
        // the same keys are read from the saved state instead.
        if(savedInstanceState == null) {
            topic = (LessonCatalog.Topic) getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
            lessonIndex = getArguments().getInt("SAVED_INSTANCE_LEARN_LESSON");
        } else {
            topic = (LessonCatalog.Topic) savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
            lessonIndex = savedInstanceState.getInt("SAVED_INSTANCE_LEARN_LESSON");
        }

        // Looks up the topic's lesson list and takes the entry at lessonIndex, cast to Lesson; an
        // index outside that list throws here.
        lesson = (LessonCatalog.Lesson) LessonCatalog.topicLessons.get(topic).get(lessonIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, including those added by the host activity, so the lesson screen
        // shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.learn_lesson_fragment, container, false);

        lessonContainer = view.findViewById(R.id.lessonContainer);

        // Runs on each view creation against a freshly inflated container, so views are not
        // duplicated when the view is rebuilt.
        buildLessonViews(inflater);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        // The screen name joins the topic's key2 and the lesson key with a dash, e.g. key2 "a" and
        // key "b" give "LessonFragmenta-b".
        Analytics.getInstance(context).logScreen("LessonFragment" + topic.key2 + "-" + lesson.key);

        Activity activity = getActivity();
        activity.setTitle(topic.titleRes);
        ((AppCompatActivity)activity).getSupportActionBar().setSubtitle(lesson.titleRes);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Uses the same keys that onCreate reads, so a recreated fragment restores the same
        // lesson.
        state.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
        state.putInt("SAVED_INSTANCE_LEARN_LESSON", lessonIndex);
    }

    private void buildLessonViews(LayoutInflater inflater) {
        // One flag serves both interval and chord parts, so only the first such part in a lesson
        // gets a hint, worded for whichever kind comes first.
        boolean intervalHintShown = false;

        TextView lessonNo = new TextView(getContext());
        lessonNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The index is zero-based, so lessonIndex 0 is shown as "LESSON 1".
        lessonNo.setText("LESSON " + (lessonIndex + 1));
        lessonContainer.addView(lessonNo);

        TextView title = new TextView(getContext());
        title.setText(lesson.titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setPadding(0,0,0,AppUtils.dpToPx(15,getContext()));
        title.setTextColor(AppUtils.getOrangeColor());
        lessonContainer.addView(title);

        // Parts are added in array order; a part of any other type adds nothing.
        for(int i = 0; i < lesson.parts.length; i++) {
            LessonCatalog.Lesson.LessonPart part = lesson.parts[i];
            if(part instanceof LessonCatalog.Lesson.TextPart) {
                LessonCatalog.Lesson.TextPart textPart = (LessonCatalog.Lesson.TextPart)part;
                TextView view = new TextView(getContext());
                view.setText(textPart.textRes);

                lessonContainer.addView(view);
            } else if(part instanceof LessonCatalog.Lesson.ImagePart) {
                LessonCatalog.Lesson.ImagePart imagePart = (LessonCatalog.Lesson.ImagePart)part;

                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(imagePart.drawableRes);

                // The image fills the width, and its height comes from the dimension resource
                // named by the part.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(imagePart.dimenRes));
                lessonContainer.addView(imageView, params);
            } else if(part instanceof LessonCatalog.Lesson.SpacerPart) {
                // Inflated with no parent so the fixed 300 by 60 dp, centered params below take
                // effect when it is added; tapping it runs openAbout.
                View view = inflater.inflate(R.layout.learn_lessons_musictheory_app, null, false);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        AppUtils.dpToPx(300, getContext()),
                        AppUtils.dpToPx(60, getContext()));
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageParams.bottomMargin = AppUtils.dpToPx(20, getContext());
                imageParams.topMargin = AppUtils.dpToPx(10, getContext());

                view.setOnClickListener(this::openAbout);
                lessonContainer.addView(view, imageParams);
            } else if(part instanceof LessonCatalog.Lesson.IntervalPart) {
                if(!intervalHintShown) {
                    TextView text = new TextView(getContext());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    text.setText("click on the interval to hear it");
                    text.setTypeface(text.getTypeface(), Typeface.ITALIC);
                    text.setPadding(0,AppUtils.dpToPx(15,getContext()),0,AppUtils.dpToPx(10,getContext()));
                    text.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lessonContainer.addView(text, params);
                    intervalHintShown = true;
                }

                LessonCatalog.Lesson.IntervalPart intervalPart = (LessonCatalog.Lesson.IntervalPart)part;
                int semitones = intervalPart.semitones;
                // The staff is drawn from C4 up by the given number of semitones.
                NotationView imageView = buildIntervalView(semitones);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_height));
                lessonContainer.addView(imageView, params);

                TextView label = new TextView(getContext());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // For 7 semitones the label reads as the capitalized description, then the
                // interval name in parentheses, then "- 7 semitones".
                Interval interval = answer.Interval.findType(semitones);
                label.setText(AppUtils.capitalizeWords(interval.describe(getContext(), Locale.getDefault())) +
                        " (" +
                        interval.getName(getContext()) +
                        ") - " +
                        semitones +
                        " semitones");
                label.setPadding(0,AppUtils.dpToPx(10,getContext()),0,AppUtils.dpToPx(20,getContext()));
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lessonContainer.addView(label, labelParams);
            } else if(part instanceof LessonCatalog.Lesson.ChordPart) {
                if(!intervalHintShown) {
                    TextView text = new TextView(getContext());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    text.setText("click on the chord to hear it");
                    text.setTypeface(text.getTypeface(), Typeface.ITALIC);
                    text.setPadding(0,AppUtils.dpToPx(15,getContext()),0,AppUtils.dpToPx(10,getContext()));
                    text.setGravity(Gravity.CENTER_HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lessonContainer.addView(text, params);
                    intervalHintShown = true;
                }

                LessonCatalog.Lesson.ChordPart chordPart = (LessonCatalog.Lesson.ChordPart)part;
                // The chord is built from the part's interval string, and the inversion is applied
                // inside buildChordView.
                NotationView imageView = buildChordView(chordPart.interval, chordPart.inversion);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_height));
                lessonContainer.addView(imageView, params);

                TextView label = new TextView(getContext());
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setText(chordPart.label);
                label.setPadding(0,AppUtils.dpToPx(10,getContext()),0,AppUtils.dpToPx(20,getContext()));
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lessonContainer.addView(label, labelParams);
            }
        }
    }

    private NotationView buildIntervalView(int semitones) {
        NotationBuilder builder = new NotationBuilder();
        // One staff holds every measure of this view.
        builder.createStaves(getContext(), 1);

        Staff staff = builder.score;
        // The returned element is the left anchor of the first hotspot, so taps on the clef area
        // count toward the first measure.
        TextSymbolElement clef = builder.addRest(Clef.TREBLE, 0);

        Object unusedPitch = Pitch.NOTE_CFLAT_1;
        Pitch noteA = new Pitch(Degree.C, 4, null, NoteDuration.HALF, false);
        // The upper note comes from the interval type's noteAbove applied to C4.
        Pitch noteB =  answer.Interval.findType(semitones).noteAbove(noteA);
        // Rebuilt with noteB's note, octave and accidental so it carries the same half-note
        // duration as noteA.
        noteB = new Pitch(noteB.note, noteB.octave, noteB.accidental, NoteDuration.HALF, false);

        staff.settings.setThicknessFactor(1f);

        // Zero semitones draws one measure with a single hotspot; any other value draws three
        // measures with a hotspot each.
        if(semitones == 0) {
            builder.addNote(noteA, null, false, true);
            builder.addNote(noteB, null, false, true);

            BarlineElement end = new BarlineElement();
            builder.score.addElement(end);

            List<Pitch> ungroupedNotes1 = new ArrayList<>();
            ungroupedNotes1.add(noteA);

            List<Pitch> ungroupedNotes2 = new ArrayList<>();
            ungroupedNotes2.add(noteB);

            List<List<Pitch>> groupedNotes = new ArrayList<>();
            groupedNotes.add(ungroupedNotes1);
            groupedNotes.add(ungroupedNotes2);

            // The hotspot spans from the clef to the end barline and plays two single-note groups,
            // A then B.
            staff.addHotspot(clef, end, false, false, (v) -> playTogether(groupedNotes, v));
        } else {
            // First measure: A then B; second: B then A; third: both as a chord.
            builder.addNote(noteA, null, false, true);
            builder.addNote(noteB, null, false, true);

            BarlineElement simpBarline = new BarlineElement();
            builder.score.addElement(simpBarline);

            // Called at the start of the second and third measures, before their notes are added.
            builder.applyKeySignatures();
            builder.addNote(noteB, null, false, true);
            builder.addNote(noteA, null, false, true);

            BarlineElement compoundBarline = new BarlineElement();
            builder.score.addElement(compoundBarline);

            builder.applyKeySignatures();
            List<Pitch> notes = new ArrayList<>();
            notes.add(noteA);
            notes.add(noteB);
            builder.addChord(notes, null, 0.5f);

            BarlineElement end = new BarlineElement();
            builder.score.addElement(end);

            List<Pitch> ungroupedNotes1 = new ArrayList<>();
            ungroupedNotes1.add(noteA);
            List<Pitch> ungroupedNotes2 = new ArrayList<>();
            ungroupedNotes2.add(noteB);

            // harmonicNotes holds [A],[B] and melodicNotes holds [B],[A], reusing the same inner
            // lists; groupedNotes holds one group [A,B]. Each hotspot's groups follow the order
            // drawn in its measure.
            List<List<Pitch>> harmonicNotes = new ArrayList<>();
            harmonicNotes.add(ungroupedNotes1);
            harmonicNotes.add(ungroupedNotes2);

            List<List<Pitch>> melodicNotes = new ArrayList<>();
            melodicNotes.add(ungroupedNotes2);
            melodicNotes.add(ungroupedNotes1);

            List<List<Pitch>> groupedNotes = new ArrayList<>();
            List<Pitch> ungroupedNotes3 = new ArrayList<>();
            ungroupedNotes3.add(noteA);
            ungroupedNotes3.add(noteB);

            groupedNotes.add(ungroupedNotes3);

            // The three hotspots are bounded by consecutive barlines, so each tap plays only the
            // measure it lands in.
            staff.addHotspot(clef, simpBarline, false, false, (v) -> playHarmonicPairs(harmonicNotes, v));
            staff.addHotspot(simpBarline, compoundBarline, false, false, (v) -> playMelodicPairs(melodicNotes, v));
            staff.addHotspot(compoundBarline, end, false, false, (v) -> playChordNotes(groupedNotes, v));
        }

        NotationView notationView = new NotationView(getContext());
        notationView.layout = staff;
        // The initial vertical scroll comes from a dimension resource, shared with chord views.
        notationView.scrollTop = getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_size);
        return notationView;
    }

    private NotationView buildChordView(String intervalName, int inversion) {
        // A stack of the named intervals, with withUnison applied before any inversion.
        IntervalStack intervalStack = new IntervalStack(intervalName, false).withUnison();

        // An inversion of 0 or less leaves the stack unrotated; 1 rotates it once, 2 twice.
        if(inversion > 0) {
            intervalStack = intervalStack.rotate(inversion);
        }

        // Every pitch of the chord is placed relative to C4; the same list is drawn and played.
        List<Pitch> notes = intervalStack.toNotes(Pitch.NOTE_C_4);

        NotationBuilder builder = new NotationBuilder();
        builder.createStaves(getContext(), 1);

        Staff staff = builder.score;
        staff.settings.setThicknessFactor(1f);

        TextSymbolElement clef = builder.addRest(Clef.TREBLE, 0);
        // The clef offset and the barline spacing below set how the single chord sits in the first
        // measure.
        clef.offset = 0.5f;

        builder.addChord(notes, null, 0f);

        BarlineElement startBarline = new BarlineElement();
        startBarline.spacing = 0.5f;
        builder.score.addElement(startBarline);

        // The second measure repeats the chord's notes one by one, in stack order.
        for(Pitch note : notes) {
            builder.addNote(note, null, false, false);
        }

        BarlineElement endBarline = new BarlineElement();
        builder.score.addElement(endBarline);

        // The left hotspot plays the notes as one chord, and the right one plays them in turn.
        staff.addHotspot(clef, startBarline, false, false, (v) -> playChord(notes, v));
        staff.addHotspot(startBarline, endBarline, false, false, (v) -> playArpeggio(notes, v));

        NotationView notationView = new NotationView(getContext());
        notationView.layout = staff;
        notationView.scrollTop = getActivity().getResources().getDimensionPixelSize(R.dimen.courses_lesson_notation_intervals_size);
        return notationView;
    }

    /**
     * The play methods below all prepare groups from position 0 at 120 bpm with second false, then
     * call playBuffer on the track player obtained from the manager. Only the grouping passed in
     * differs.
     */
    private void playChordNotes(List<List<Pitch>> groupedNotes, View v) {
        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();

        // Preparation has to happen before playBuffer so the player holds these groups when
        // playback starts.
        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null, 0);
    }

    private void playHarmonicPairs(List<List<Pitch>> groupedNotes, View clickedView) {
        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();

        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null, 0);
    }

    private void playMelodicPairs(List<List<Pitch>> groupedNotes, View clickedView) {
        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();

        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null, 0);
    }

    private void playTogether(List<List<Pitch>> groupedNotes, View clickedView) {
        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();


        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null,0);
    }

    private void playChord(List<Pitch> notes, View clickedView) {
        // The whole note list becomes a single group.
        List<List<Pitch>> groupedNotes = new ArrayList<>();
        groupedNotes.add(notes);

        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();


        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null,0);
    }

    private void playArpeggio(List<Pitch> notes, View clickedView) {
        // Each note becomes its own group, e.g. notes C, E, G give [[C],[E],[G]].
        List<List<Pitch>> groupedNotes = new ArrayList<>();

        for(Pitch note : notes) {
            List<Pitch> subNotes = new ArrayList<>();
            subNotes.add(note);
            groupedNotes.add(subNotes);
        }

        int bpm = 120;
        boolean second = false;

        Context context = getContext();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();


        player.prepareNoteGroups(0, groupedNotes, bpm, second);

        SoundPlayerManager.getInstance(context).getTrackPlayer().playBuffer(null,0);
    }

    private void openAbout(View view) {
        Context context = getContext();
        // The click is logged before the host activity is handed to AboutActivity's store-opening
        // helper.
        Analytics.getInstance(context).logCustom("Promote", "Learn - Clicked MusicTheory", "Intervals Basic");
        AboutActivity.openMusicTheoryInStore(getActivity());
    }
}
