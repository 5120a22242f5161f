package app.course;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course as the course server answers it: the "result" status and the course's fields.
 */
public class CourseData {
    private int status;
    private String id;
    private String code;
    private String name;
    private String teacherName;
    private long startDate;
    private long endDate;
    private String introduction;

    /**
     * Reads an answer; the course fields are there only when the status is 0 (OK).
     */
    public static CourseData fromJson(JSONObject json) throws JSONException {
        CourseData data = new CourseData();
        // A missing "result" throws JSONException out of fromJson.
        data.status = json.getInt("result");
        // For any other status every field stays null or 0; check getStatus first.
        if (data.status == 0) {
            // Id, code and name must be present or this throws; the other fields default to "" or
            // 0.
            data.id = json.getString("courseid");
            data.code = json.getString("coursecode");
            data.name = json.getString("coursename");
            data.teacherName = json.optString("teachername", "");
            data.startDate = json.optLong("startdate", 0L);
            data.endDate = json.optLong("enddate", 0L);
            data.introduction = json.optString("introduction", "");
        }
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getIntroduction() {
        return introduction;
    }
}
