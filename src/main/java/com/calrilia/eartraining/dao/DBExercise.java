/*
 * Holds one exercise row for greenDAO. Boxed fields can hold null, while the int and long fields
 * always carry a value. A DaoSession attached through __setDaoSession gives the entity its own
 * DAO, which the delete, refresh and update shortcuts require. The link to its DBExerciseGroup is
 * loaded lazily through GroupId and cached together with the key it was loaded for. The class is
 * Serializable, but the session fields are transient, so a deserialized copy stays detached until
 * a session is set again.
 */
package com.calrilia.eartraining.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class DBExercise  implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6417393998159324836L;

    private Long id;
    private String Title;
    private int TrainingType;
    private int Custom;
    private String Params;
    private int Difficulty;
    private Integer PlayMode;
    private String PlayModeParams;
    private Integer Favorite;
    private String ExerciseOfTheDay;
    private String ServerId;
    private Long LastUpdateDate;
    private Integer Archived;
    private String CourseId;
    private Integer LearnModeId;
    private Integer OrdinalNr;
    /**
     * Foreign key for ExerciseGroup. Because it is a primitive it can never be null, which is why
     * setExerciseGroup refuses null.
     */
    private long GroupId;
    private Integer QuestionCount;
    private Integer InputMethod;
    private Integer Tempo;
    private String Range;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBExerciseDao myDao;

    private DBExerciseGroup ExerciseGroup;
    /**
     * The GroupId value that ExerciseGroup was last loaded or set for; null means not yet
     * resolved. Comparing it with GroupId is how a changed key forces a reload.
     */
    private Long ExerciseGroup__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public DBExercise() {
    }

    /**
     * Only the key is set. The other fields keep Java defaults: null, or 0 for TrainingType,
     * Custom, Difficulty and GroupId.
     */
    public DBExercise(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field declaration order and are assigned one to one. No session is
     * stored, so an entity built this way stays detached until __setDaoSession is called.
     */
    public DBExercise(Long id, String Title, int TrainingType, int Custom, String Params, int Difficulty, Integer PlayMode, String PlayModeParams, Integer Favorite, String ExerciseOfTheDay, String ServerId, Long LastUpdateDate, Integer Archived, String CourseId, Integer LearnModeId, Integer OrdinalNr, long GroupId, Integer QuestionCount, Integer InputMethod, Integer Tempo, String Range) {
        this.id = id;
        this.Title = Title;
        this.TrainingType = TrainingType;
        this.Custom = Custom;
        this.Params = Params;
        this.Difficulty = Difficulty;
        this.PlayMode = PlayMode;
        this.PlayModeParams = PlayModeParams;
        this.Favorite = Favorite;
        this.ExerciseOfTheDay = ExerciseOfTheDay;
        this.ServerId = ServerId;
        this.LastUpdateDate = LastUpdateDate;
        this.Archived = Archived;
        this.CourseId = CourseId;
        this.LearnModeId = LearnModeId;
        this.OrdinalNr = OrdinalNr;
        this.GroupId = GroupId;
        this.QuestionCount = QuestionCount;
        this.InputMethod = InputMethod;
        this.Tempo = Tempo;
        this.Range = Range;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null and the delete, refresh and
        // update shortcuts throw.
        myDao = daoSession != null ? daoSession.getDBExerciseDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getTrainingType() {
        return TrainingType;
    }

    public void setTrainingType(int TrainingType) {
        this.TrainingType = TrainingType;
    }

    public int getCustom() {
        return Custom;
    }

    public void setCustom(int Custom) {
        this.Custom = Custom;
    }

    public String getParams() {
        return Params;
    }

    public void setParams(String Params) {
        this.Params = Params;
    }

    public int getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(int Difficulty) {
        this.Difficulty = Difficulty;
    }

    public Integer getPlayMode() {
        return PlayMode;
    }

    public void setPlayMode(Integer PlayMode) {
        this.PlayMode = PlayMode;
    }

    public String getPlayModeParams() {
        return PlayModeParams;
    }

    public void setPlayModeParams(String PlayModeParams) {
        this.PlayModeParams = PlayModeParams;
    }

    public Integer getFavorite() {
        return Favorite;
    }

    public void setFavorite(Integer Favorite) {
        this.Favorite = Favorite;
    }

    public String getExerciseOfTheDay() {
        return ExerciseOfTheDay;
    }

    public void setExerciseOfTheDay(String ExerciseOfTheDay) {
        this.ExerciseOfTheDay = ExerciseOfTheDay;
    }

    public String getServerId() {
        return ServerId;
    }

    public void setServerId(String ServerId) {
        this.ServerId = ServerId;
    }

    public Long getLastUpdateDate() {
        return LastUpdateDate;
    }

    public void setLastUpdateDate(Long LastUpdateDate) {
        this.LastUpdateDate = LastUpdateDate;
    }

    public Integer getArchived() {
        return Archived;
    }

    public void setArchived(Integer Archived) {
        this.Archived = Archived;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String CourseId) {
        this.CourseId = CourseId;
    }

    public Integer getLearnModeId() {
        return LearnModeId;
    }

    public void setLearnModeId(Integer LearnModeId) {
        this.LearnModeId = LearnModeId;
    }

    public Integer getOrdinalNr() {
        return OrdinalNr;
    }

    public void setOrdinalNr(Integer OrdinalNr) {
        this.OrdinalNr = OrdinalNr;
    }

    public long getGroupId() {
        return GroupId;
    }

    /**
     * Changing the key does not clear the cached group; the next getExerciseGroup call sees the
     * mismatch and reloads.
     */
    public void setGroupId(long GroupId) {
        this.GroupId = GroupId;
    }

    public Integer getQuestionCount() {
        return QuestionCount;
    }

    public void setQuestionCount(Integer QuestionCount) {
        this.QuestionCount = QuestionCount;
    }

    public Integer getInputMethod() {
        return InputMethod;
    }

    public void setInputMethod(Integer InputMethod) {
        this.InputMethod = InputMethod;
    }

    public Integer getTempo() {
        return Tempo;
    }

    public void setTempo(Integer Tempo) {
        this.Tempo = Tempo;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String Range) {
        this.Range = Range;
    }

    /** To-one relationship, resolved on first access. */
    public DBExerciseGroup getExerciseGroup() {
        // Reloads whenever nothing is cached or the cache was resolved for another key. For
        // example, after resolving for GroupId 5 and then calling setGroupId(7), the next call
        // loads group 7. A detached entity throws only when a load is needed; a cached match is
        // returned without a session.
        long __key = this.GroupId;
        if (ExerciseGroup__resolvedKey == null || !ExerciseGroup__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBExerciseGroupDao targetDao = daoSession.getDBExerciseGroupDao();
            // load yields null when no group row has this key, and that null is cached and
            // returned.
            DBExerciseGroup ExerciseGroupNew = targetDao.load(__key);
            // The lookup runs outside the lock; the lock only keeps the group and its key updated
            // together.
            synchronized (this) {
                ExerciseGroup = ExerciseGroupNew;
            	ExerciseGroup__resolvedKey = __key;
            }
        }
        return ExerciseGroup;
    }

    public void setExerciseGroup(DBExerciseGroup ExerciseGroup) {
        // Setting the object also sets GroupId and marks it as resolved, so the next
        // getExerciseGroup returns it without a database load.
        if (ExerciseGroup == null) {
            throw new DaoException("To-one property 'GroupId' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.ExerciseGroup = ExerciseGroup;
            GroupId = ExerciseGroup.getId();
            ExerciseGroup__resolvedKey = GroupId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Every shortcut needs an attached session and checks for one first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // refresh overwrites this object's fields with the stored row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // update writes the current field values to the row with this id.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
