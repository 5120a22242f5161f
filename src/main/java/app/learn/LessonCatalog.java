/*
 * Models the learn-mode catalog, where each Topic maps to an ordered list of LessonItem entries.
 * An item is either a Lesson built from display parts or an ExerciseLesson that points to a stored
 * exercise by id. The static initializer fills topicLessons from LessonContent when the class is
 * first used, then checks the keys, so a duplicate fails class initialization instead of surfacing
 * later. Parts carry only resource ids, semitone counts or chord specs; turning them into views or
 * sound is left to the callers.
 */
package app.learn;

import android.content.Context;

import app.db.ExerciseRepository;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LessonCatalog
{
    public enum Topic
    {
        /**
         * key2 values are checked for uniqueness across topics in the static block below, so a new
         * topic that reuses a key2 makes class loading fail.
         */
        INTERVALS_SIMPLE(R.string.learn_topic_intervals_simple_title, R.string.learn_topic_intervals_simple_description, "int_smp"),
        INTERVALS_ADVANCED(R.string.learn_topic_intervals_adv_title, R.string.learn_topic_intervals_adv_description, "int_adv"),
        CHORDS(R.string.learn_topic_chords_title, R.string.learn_topic_chords_description, "chords");

        public final int titleRes;
        public final int descriptionRes;
        public final String key2;
        
        Topic(int titleRes, int descriptionRes, String key2)
        {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.key2 = key2; 
        }
        
        /**
         * Only INTERVALS_ADVANCED returns true; CHORDS is not counted as advanced.
         */
        public boolean isAdvanced()
        {
            return this == INTERVALS_ADVANCED;
        }
    }

    public abstract static class LessonItem
    {
        public final int titleRes;
        /**
         * Key of the item; must be unique within its topic.
         */
        public final String key;
        
        
        public LessonItem(int titleRes, String key)
        {
            this.titleRes = titleRes;
            this.key = key;
        }
    }
    
    public static class Lesson extends LessonItem
    {
        /**
         * Marker type with no members; consumers tell parts apart by their concrete subclass.
         */
        public abstract static class LessonPart {}
        
        public static class TextPart extends LessonPart
        {
            public final int textRes;

            public TextPart(int textRes)
            {
                this.textRes = textRes;
            }
        }
        
        public static class ImagePart extends LessonPart
        {
            public final int drawableRes;

            public final int dimenRes;

            public ImagePart(int drawableRes, int dimenRes)
            {
                this.drawableRes = drawableRes;
                this.dimenRes = dimenRes;
            }
        }
        
        public static class IntervalPart extends LessonPart
        {
            /**
             * Interval given in semitones.
             */
            public final int semitones;

            public IntervalPart(int semitones)
            {
                this.semitones = semitones;
            }
        }
        
        public static class ChordPart extends LessonPart
        {
            /**
             * Interval spec of the chord, e.g. M3P5 for a major triad.
             */
            public final String interval;
            /**
             * 0 to N. E.g. 1st inversion of a triad = 1.
             */
            public final int inversion;
            public final String label;

            public ChordPart(String interval, int inversion, String label)
            {
                this.interval = interval;
                this.inversion = inversion;
                this.label = label;
            }
        }
        
        public static class SpacerPart extends LessonPart
        {
        }

        /**
         * Parts stay in the order they were passed to the constructor, which is the order they are
         * listed in LessonContent.
         */
        public final LessonPart[] parts;
        
        public Lesson(int titleRes, String key, LessonPart ... parts)
        {
            super(titleRes, key);
            this.parts = parts;
        }
    }

    public static class ExerciseLesson extends LessonItem
    {
        public final int exerciseId;
        
        public ExerciseLesson(int titleRes, String key, int exerciseId)
        {
            super(titleRes, key);
            this.exerciseId = exerciseId;
        }
        
        /**
         * Looks up the singleton repository on each call and asks it for the exercise registered
         * under exerciseId for learn mode. Nothing is cached here, and what comes back for an
         * unknown id depends on the repository.
         */
        public DBExercise loadExercise(Context context)
        {
            ExerciseRepository exerciseRepository = ExerciseRepository.getInstance(context);
            return exerciseRepository.getExerciseByLearnMode(exerciseId);
        }
    }
    
    /**
     * Filled once by the static block. HashMap gives no defined iteration order, so code that
     * needs topics in a fixed order should walk Topic.values() instead.
     */
    public static final Map<Topic, List<LessonItem>> topicLessons = new HashMap<>();
    static {
        topicLessons.put(Topic.INTERVALS_SIMPLE, LessonContent.simpleIntervalLessons());
        topicLessons.put(Topic.INTERVALS_ADVANCED, LessonContent.advancedIntervalLessons());
        topicLessons.put(Topic.CHORDS, LessonContent.chordLessons());
        
        // Maintain uniqueness of lesson and topic keys (we do not allow duplicates)
        List<String> occurredTopics = new ArrayList<>();
        // A throw here happens during static initialization, so the first access to LessonCatalog
        // fails with ExceptionInInitializerError and the class stays unusable. Example: two CHORDS
        // items both keyed "eTriads" pass the first add and trip check 2 on the second one.
        for (Map.Entry<Topic, List<LessonItem>> en: topicLessons.entrySet())
        {
            Topic t = en.getKey();
            if (occurredTopics.contains(t.key2))
                throw new RuntimeException("duplicity check failed 1");
            occurredTopics.add(t.key2);
            // Lesson keys are compared only within one topic, so "intro" may appear in both
            // interval topics. Exercise ids are not checked at all.
            List<String> occurredLessions = new ArrayList<>();
            for (LessonItem li: en.getValue())
            {
                if (occurredLessions.contains(li.key))
                    throw new RuntimeException("duplicity check failed 2: " + li.key);
                occurredLessions.add(li.key);
            }
        }
    }
}
