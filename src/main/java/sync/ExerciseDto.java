/*
 * Carries an exercise between a string-keyed map of wire values and the local DBExercise row.
 * createFromMap and toMap translate the map, while the two static update methods copy fields
 * between an ExerciseDto and a DBExercise in either direction. Numbers are Long in the map and in
 * this object but int or Integer locally, so the AsInt/AsInteger getters and the Integer setter
 * overloads do the narrowing and widening. The group reference stays a remote identifier here and
 * is turned into a local group id only in updateLocalFromRemote, by scanning every group loaded
 * from ExerciseRepository.
 */
package sync;

import android.content.Context;

import app.db.ExerciseRepository;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseDto {
    /**
     * Keys shared by createFromMap and toMap; several are abbreviated, so renaming one changes the
     * map format read and written in both directions.
     */
    private static final String ARCHIVED = "archived";
    private static final String COURSE = "course";
    private static final String CUSTOM = "custom";
    private static final String DIFFICULTY = "difficulty";
    private static final String EXERCISEOFTHEDAY = "exOfDay";
    private static final String EXERCISE_GROUP = "group";
    private static final String FAVORITE = "favorite";
    private static final String INPUT_METHOD = "im";
    private static final String LAST_UPDATE_DATE = "lastUpdateDate";
    private static final String LEARNID = "learnid";
    private static final String ORDINALNR = "ordinalnr";
    private static final String PARAMS = "params";
    private static final String QUESTION_COUNT = "qc";
    private static final String RANGE = "ra";
    private static final String TITLE = "title";
    private static final String TRAINING_TYPE = "trainingType";
    private static final String TEMPO = "te";

    /**
     * Supplied separately to createFromMap and not part of the map that toMap produces.
     */
    private String serverId;
    private String params;
    private Long archived;
    private Long custom;
    private Long difficulty;
    private String exOfDay;
    private Long favorite;
    private Long lastUpdateDate;
    private String title;
    private Long trainingType;
    private String exerciseGroupId; // Identifier in the remote DB, not the database id!
    private String courseId;
    private Long learnId;
    private Long ordinalnr;
    private Long questionCount;
    private Long inputMethod;
    private Long tempo;
    private String range;

    public static ExerciseDto createFromMap(Map<String,Object> map, String serverId) {
        ExerciseDto result = new ExerciseDto();
        result.setServerId(serverId);
        // These fields are always assigned and become null when their key is absent; each cast
        // throws ClassCastException if the map holds another type, e.g. an Integer where a Long is
        // expected.
        result.setParams((String)map.get(PARAMS));
        result.setArchived((Long)map.get(ARCHIVED));
        result.setCustom((Long)map.get(CUSTOM));
        result.setDifficulty((Long)map.get(DIFFICULTY));
        result.setExOfDay((String)map.get(EXERCISEOFTHEDAY));
        result.setFavorite((Long)map.get(FAVORITE));
        result.setLastUpdateDate((Long)map.get(LAST_UPDATE_DATE));
        result.setTitle((String)map.get(TITLE));
        result.setTrainingType((Long)map.get(TRAINING_TYPE));
        // Guarded by containsKey, yet on a new object an absent key and a null value both leave
        // the field null, so the outcome matches the unguarded reads above.
        if (map.containsKey(EXERCISE_GROUP))
            result.exerciseGroupId = (String)map.get(EXERCISE_GROUP);
        if (map.containsKey(COURSE))
            result.courseId = (String)map.get(COURSE);
        if (map.containsKey(LEARNID))
            result.learnId = (Long)map.get(LEARNID);
        if (map.containsKey(ORDINALNR))
            result.ordinalnr = (Long)map.get(ORDINALNR);
        if (map.containsKey(QUESTION_COUNT))
            result.questionCount = (Long)map.get(QUESTION_COUNT);
        if (map.containsKey(INPUT_METHOD))
            result.inputMethod = (Long)map.get(INPUT_METHOD);
        if (map.containsKey(TEMPO))
            result.tempo = (Long)map.get(TEMPO);
        if (map.containsKey(RANGE))
            result.range = (String)map.get(RANGE);
        return result;
    }

    /**
     * EXERCISE_GROUP_NOT_FOUND still means every other field was copied; only the local group id
     * was left as it was.
     */
    public enum UpdateResult {OK, EXERCISE_GROUP_NOT_FOUND}

    /**
     * Updates the local exercise from remote version of exercise. Note that not just the exercise objects other props
     * (courseid, exercisegroup, etc.) will be transferred.
     * @param context application context
     * @param localExercise local exercise to be updated with remote data
     * @param remoteExercise the exercise to be used for updating the local one
     * @param exerciseDataExists if true the exercise data are synced (properties)
     */
    public static UpdateResult updateLocalFromRemote(Context context, DBExercise localExercise, ExerciseDto remoteExercise, boolean exerciseDataExists) {
        // Stays OK unless the group lookup below fails to find a match.
        UpdateResult result = UpdateResult.OK;
        localExercise.setTitle(remoteExercise.getTitle());
        // Archived tolerates null through getArchivedAsInt (null becomes 0), whereas custom and
        // difficulty are unboxed directly and must be present in the remote data.
        localExercise.setArchived(remoteExercise.getArchivedAsInt());
        localExercise.setLastUpdateDate(remoteExercise.getLastUpdateDate());
        localExercise.setCustom((int)remoteExercise.getCustom().longValue());
        // A null remote favorite leaves the local value untouched instead of clearing it.
        if (remoteExercise.getFavorite() != null)
            localExercise.setFavorite((int)remoteExercise.getFavorite().longValue());
        localExercise.setDifficulty((int)remoteExercise.getDifficulty().longValue());
        localExercise.setExerciseOfTheDay(remoteExercise.getExOfDay());
        // Course, learn mode, question count, input method, tempo and range are copied even when
        // null, so a missing remote value clears the local one.
        localExercise.setCourseId(remoteExercise.getCourseId());
        localExercise.setLearnModeId(remoteExercise.getLearnIdAsInteger());
        localExercise.setQuestionCount(remoteExercise.getQuestionCountAsInteger());
        localExercise.setInputMethod(remoteExercise.getInputMethodAsInteger());
        localExercise.setTempo(remoteExercise.getTempoAsInteger());
        localExercise.setRange(remoteExercise.getRange());
        // The exercise group id has to be translated to local id
        if (remoteExercise.getExerciseGroupId() != null) {
            // Loads every group and compares server ids one by one, stopping at the first match;
            // e.g. remote group id g7 sets the local group id to the id of the group whose
            // getServerId is g7.
            ExerciseRepository repository = ExerciseRepository.getInstance(context);
            boolean found = false;
            List<DBExerciseGroup> groups = repository.loadAllExerciseGroups();
            for (DBExerciseGroup group : groups) {
                if (group.getServerId().equals(remoteExercise.getExerciseGroupId())) {
                    localExercise.setGroupId(group.getId());
                    found = true;
                    break;
                }
            }
            // The local group id is kept unchanged, and the caller learns of the miss only through
            // the return value.
            if (!found) {
                result = UpdateResult.EXERCISE_GROUP_NOT_FOUND;
            }
        }
        // Unlike favorite, a null remote ordinal number is written through and clears the local
        // value.
        if (remoteExercise.getOrdinalnr() != null)
            localExercise.setOrdinalNr((int)remoteExercise.getOrdinalnr().longValue());
        else
            localExercise.setOrdinalNr(null);
        // Training type and params are copied only when exerciseDataExists is true, and the remote
        // training type must then be non-null.
        if (exerciseDataExists) {
            localExercise.setTrainingType((int) remoteExercise.getTrainingType().longValue());
            localExercise.setParams(remoteExercise.getParams());
        }
        return result;
    }

    /**
     * Updates the remote exercise from local version of exercise. Note that not just the exercise objects other props
     * (courseid, exercisegroup, etc.) will be transferred.
     * @param localExercise exercise to be updated with local data
     * @param remoteExercise the exercise to be used for updating the remote one
     * @param exerciseDataExists if true the exercise data are synced (properties)
     */
    public static void updateRemoteFromLocal(DBExercise localExercise, ExerciseDto remoteExercise, boolean exerciseDataExists) {
        // Mirror of updateLocalFromRemote without a group step: exerciseGroupId, ordinalnr and
        // serverId of the remote object are never touched here, and there is no result to report.
        remoteExercise.setTitle(localExercise.getTitle());
        // The local archived value must be non-null here, although getArchivedAsInt tolerates null
        // in the other direction; custom and difficulty are widened to Long.
        remoteExercise.setArchived((long) localExercise.getArchived().intValue());
        remoteExercise.setLastUpdateDate(localExercise.getLastUpdateDate());
        remoteExercise.setCustom((long) localExercise.getCustom());
        // As in the other direction, a null local favorite leaves the remote value as it was.
        if (localExercise.getFavorite() != null)
            remoteExercise.setFavorite((long) localExercise.getFavorite().intValue());
        remoteExercise.setDifficulty((long) localExercise.getDifficulty());
        remoteExercise.setExOfDay(localExercise.getExerciseOfTheDay());
        remoteExercise.setCourseId(localExercise.getCourseId());
        // A null from the local getter clears the remote field; the Integer overloads widen any
        // other value to Long.
        remoteExercise.setLearnId(localExercise.getLearnModeId());
        remoteExercise.setQuestionCount(localExercise.getQuestionCount());
        remoteExercise.setInputMethod(localExercise.getInputMethod());
        remoteExercise.setTempo(localExercise.getTempo());
        remoteExercise.setRange(localExercise.getRange());
        if (exerciseDataExists) {
            remoteExercise.setParams(localExercise.getParams());
            remoteExercise.setTrainingType((long) localExercise.getTrainingType());
        }
    }

    public Long getArchived() {
        return archived;
    }

    /**
     * Null is read as 0; e.g. archived 1L gives 1, and values outside int range are truncated by
     * the cast.
     */
    public int getArchivedAsInt() {
        return archived == null ? 0 : (int)archived.longValue();
    }

    public String getCourseId() {
        return courseId;
    }

    public Long getCustom() {
        return custom;
    }

    public Long getDifficulty() {
        return difficulty;
    }

    public String getExOfDay() {
        return exOfDay;
    }

    public String getExerciseGroupId() {
        return exerciseGroupId;
    }

    public Long getFavorite() {
        return favorite;
    }

    public Long getInputMethod() {
        return inputMethod;
    }

    /**
     * Keeps null as null, unlike getArchivedAsInt; intValue keeps only the low 32 bits of values
     * outside int range.
     */
    public Integer getInputMethodAsInteger() {
        return inputMethod == null ? null : inputMethod.intValue();
    }

    public Long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public Long getLearnId() {
        return learnId;
    }

    public Integer getLearnIdAsInteger() {
        return learnId == null ? null : learnId.intValue();
    }

    public Long getOrdinalnr() {
        return ordinalnr;
    }

    public String getParams() {
        return params;
    }

    public Long getQuestionCount() {
        return questionCount;
    }

    public Integer getQuestionCountAsInteger() {
        return questionCount == null ? null : questionCount.intValue();
    }

    public String getRange() {
        return range;
    }

    public String getServerId() {
        return serverId;
    }

    public Long getTempo() {
        return tempo;
    }

    public Integer getTempoAsInteger() {
        return tempo == null ? null : tempo.intValue();
    }

    public String getTitle() {
        return title;
    }

    public Long getTrainingType() {
        return trainingType;
    }

    public void setArchived(Long archived) {
        this.archived = archived;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCustom(Long custom) {
        this.custom = custom;
    }

    public void setDifficulty(Long difficulty) {
        this.difficulty = difficulty;
    }

    public void setExOfDay(String exOfDay) {
        this.exOfDay = exOfDay;
    }

    public void setExerciseGroupId(String exerciseGroupId) {
        this.exerciseGroupId = exerciseGroupId;
    }

    public void setFavorite(Long favorite) {
        this.favorite = favorite;
    }

    public void setInputMethod(Long inputMethod) {
        this.inputMethod = inputMethod;
    }

    /**
     * Integer overload for values coming from the local side: null stays null and other values
     * widen, e.g. 3 becomes 3L.
     */
    public void setInputMethod(Integer inputMethod) {
        if (inputMethod == null)
            this.inputMethod = null;
        else
            this.inputMethod = inputMethod.longValue();
    }

    public void setLastUpdateDate(Long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLearnId(Long learnId) {
        this.learnId = learnId;
    }

    /**
     * Same null-preserving widening as the other Integer overloads, used when copying the learn
     * mode id from the local exercise.
     */
    public void setLearnId(Integer learnId) {
        if (learnId == null)
            this.learnId = null;
        else
            this.learnId = learnId.longValue();
    }

    public void setOrdinalnr(Long ordinalnr) {
        this.ordinalnr = ordinalnr;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setQuestionCount(Long questionCount) {
        this.questionCount = questionCount;
    }

    /**
     * Same widening for question count; with a null argument the field is set to null rather than
     * left unchanged.
     */
    public void setQuestionCount(Integer questionCount) {
        if (questionCount == null)
            this.questionCount = null;
        else
            this.questionCount = questionCount.longValue();
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTempo(Long tempo) {
        this.tempo = tempo;
    }

    /**
     * Same widening for tempo, so a local tempo of 120 is stored as 120L.
     */
    public void setTempo(Integer tempo) {
        if (tempo == null)
            this.tempo = null;
        else
            this.tempo = tempo.longValue();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainingType(Long trainingType) {
        this.trainingType = trainingType;
    }

    /**
     * Writes every field, nulls included, under the same keys createFromMap reads, so a round trip
     * through createFromMap gives back all fields except serverId, which is never stored.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(PARAMS, params);
        map.put(ARCHIVED, archived);
        map.put(CUSTOM, custom);
        map.put(DIFFICULTY, difficulty);
        map.put(EXERCISEOFTHEDAY, exOfDay);
        map.put(FAVORITE, favorite);
        map.put(LAST_UPDATE_DATE, lastUpdateDate);
        map.put(TITLE, title);
        map.put(TRAINING_TYPE, trainingType);
        map.put(EXERCISE_GROUP, exerciseGroupId);
        map.put(COURSE, courseId );
        map.put(LEARNID, learnId );
        map.put(ORDINALNR, ordinalnr );
        map.put(QUESTION_COUNT, questionCount);
        map.put(INPUT_METHOD, inputMethod);
        map.put(TEMPO, tempo);
        map.put(RANGE, range);
        return map;
    }
}
