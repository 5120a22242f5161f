// Stand-in for the app's course, login and sign-up web server (the placeholder hosts
// school.tonecoach.example, school.app-backend.example, courses.example and
// portal.app-server.example), which no registry serves: an in-memory HTTPS server on this machine
// with real accounts (password hash and request check), Firebase custom tokens, courses with codes,
// join/leave and course details; like the real backend it writes users/<uid>, keeps
// resultCounts/<uid>, writes a teacher's exercise groups and exercises to the students of the course and
// the exercise of the day to the signed-in users in the Firebase database (stand-in). Answers are
// JSON {"result": n, ...} with n the ordinal of app.sync.ServerRequestTask.ResponseStatus. start(port)
// points the app at it through the system property read by config.ServerUrlProvider, and makes this
// machine trust its self-signed certificate (made with the JDK's keytool, for 127.0.0.1).
package courseserver;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CourseServer {
    /** Read by config.ServerUrlProvider: the base URL every server request of the app is built on. */
    public static final String URL_PROPERTY = "eartraining.server.url";

    // ResponseStatus ordinals (app.sync.ServerRequestTask)
    private static final int OK = 0, STUDENT_EXISTS = 1, EMAIL_INVALID = 2, STUDENT_NOT_FOUND = 3,
            COURSE_NOT_FOUND = 4, GENERAL_ERROR = 5, WRONG_PASSWORD = 6, TEACHER_NOT_ALLOWED = 7;
    /** The salt app.sync.AppPreferences.hashParts appends before hashing the check field. */
    private static final String CHECK_SALT = "HASH_SALT_PLACEHOLDER";
    private static final char[] STORE_PASSWORD = "courseserver".toCharArray();

    private static KeyStore keyStore;

    private static class Account {
        String uid, username, name, pwdHash;
        boolean teacher, newsletter, signedIn;
        Course course;
    }

    private static class Course {
        String id, code, name, teacherName, introduction;
        long startDate, endDate;
        /** The teacher's exercise groups and exercises by key, as the app's sync reads them. */
        final Map<String, Map<String, Object>> groups = new LinkedHashMap<>(), exercises = new LinkedHashMap<>();
    }

    private final HttpsServer server;
    private final ValueEventListener resultCounter;
    private final byte[] tokenKey = new byte[32];
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Course> courses = new HashMap<>();
    private final Map<String, Map<String, Object>> daysExercises = new LinkedHashMap<>();

    /**
     * Starts a server on 127.0.0.1 at the port (0: any free one) and points the app at it.
     */
    public static synchronized CourseServer start(int port) throws Exception {
        CourseServer courseServer = new CourseServer(port);
        System.setProperty(URL_PROPERTY, "https://127.0.0.1:" + courseServer.getPort() + "/");
        System.setProperty(FirebaseAuth.TOKEN_KEY_PROPERTY, Base64.getEncoder().encodeToString(courseServer.tokenKey));
        return courseServer;
    }

    private CourseServer(int port) throws Exception {
        KeyStore keys = serverKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("courseserver", keys.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        new SecureRandom().nextBytes(tokenKey);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
        resultCounter = FirebaseDatabase.getInstance().getReference().child("resultIDs").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                countResults(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Keeps resultCounts/<uid> at the number of result ids under resultIDs/<uid> (the key "t" is
     * no result id), as the real backend does for the app's result download.
     */
    private static void countResults(DataSnapshot snapshot) {
        if (!(snapshot.getValue() instanceof Map)) return;
        DatabaseReference counts = FirebaseDatabase.getInstance().getReference().child("resultCounts");
        for (Map.Entry<?, ?> user : ((Map<?, ?>) snapshot.getValue()).entrySet()) {
            long count = 0;
            if (user.getValue() instanceof Map) {
                Map<?, ?> ids = (Map<?, ?>) user.getValue();
                count = ids.size() - (ids.containsKey("t") ? 1 : 0);
            } else if (user.getValue() instanceof java.util.List) {
                count = ((java.util.List<?>) user.getValue()).size();
            }
            counts.child((String) user.getKey()).setValue(count, null);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        FirebaseDatabase.getInstance().getReference().child("resultIDs").removeEventListener(resultCounter);
    }

    /** A student account, as mobileregister makes one. */
    public synchronized void addStudent(String username, String pwdHash, String name) {
        addAccount(username, pwdHash, name, false);
    }

    /** A teacher account: it manages courses and cannot sign in to the app. */
    public synchronized void addTeacher(String username, String pwdHash, String name) {
        addAccount(username, pwdHash, name, true);
    }

    private Account addAccount(String username, String pwdHash, String name, boolean teacher) {
        Account account = new Account();
        account.uid = UUID.randomUUID().toString().replace("-", "");
        account.username = username;
        account.pwdHash = pwdHash;
        account.name = name;
        account.teacher = teacher;
        accounts.put(username.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** A course of a teacher, joined with its code; returns the course id. */
    public synchronized String addCourse(String teacherUsername, String code, String name, long startDate,
                                         long endDate, String introduction) {
        Account teacher = accounts.get(teacherUsername.toLowerCase(Locale.ROOT));
        if (teacher == null || !teacher.teacher) {
            throw new IllegalArgumentException("no teacher " + teacherUsername);
        }
        Course course = new Course();
        course.id = String.valueOf(courses.size() + 1);
        course.code = code;
        course.name = name;
        course.teacherName = teacher.name;
        course.startDate = startDate;
        course.endDate = endDate;
        course.introduction = introduction;
        courses.put(code.toUpperCase(Locale.ROOT), course);
        return course.id;
    }

    /**
     * An exercise the course's teacher adds to a group of the course (made on first use), as on the course
     * web site: it and its group go to userexercises/<uid> and userexercisegroups/<uid> of each student of
     * the course, now and when one joins later. trainingType is the ordinal of
     * app.exercise.Exercise.TrainingType, params the app's parameter string of that type. Returns its key.
     */
    public synchronized String addExercise(String code, String groupName, int trainingType, String params,
                                           String title) {
        Course course = courses.get(code.toUpperCase(Locale.ROOT));
        if (course == null) throw new IllegalArgumentException("no course " + code);
        String groupKey = null;
        for (Map.Entry<String, Map<String, Object>> group : course.groups.entrySet()) {
            if (groupName.equals(group.getValue().get("name"))) groupKey = group.getKey();
        }
        if (groupKey == null) {
            Map<String, Object> group = new HashMap<>();
            group.put("name", groupName);
            group.put("description", "");
            group.put("course", course.id);
            group.put("ordinalnr", course.groups.size() + 1);
            group.put("archive", 0);
            groupKey = newKey();
            course.groups.put(groupKey, group);
        }
        Map<String, Object> exercise = exercise(trainingType, params, title);
        exercise.put("group", groupKey);
        exercise.put("course", course.id);
        exercise.put("ordinalnr", course.exercises.size() + 1);
        String key = newKey();
        course.exercises.put(key, exercise);
        for (Account account : accounts.values()) {
            if (account.course != course) continue;
            write("userexercisegroups", account, Map.of(groupKey, course.groups.get(groupKey)));
            write("userexercises", account, Map.of(key, exercise));
        }
        return key;
    }

    /**
     * The exercise of the day for day (yyyy-MM-dd, as app.exercise.ofday.ExerciseOfDayLoader compares it):
     * it goes to userexercises/<uid> of each signed-in user, now and when one signs in later. Returns its key.
     */
    public synchronized String addExerciseOfDay(String day, int trainingType, String params, String title) {
        Map<String, Object> exercise = exercise(trainingType, params, title);
        exercise.put("exOfDay", day);
        String key = newKey();
        daysExercises.put(key, exercise);
        for (Account account : accounts.values()) {
            if (account.signedIn) write("userexercises", account, Map.of(key, exercise));
        }
        return key;
    }

    /** The fields of a server-made exercise that the app's sync reads (sync.ExerciseDto), dated now. */
    private static Map<String, Object> exercise(int trainingType, String params, String title) {
        Map<String, Object> exercise = new HashMap<>();
        exercise.put("title", title);
        exercise.put("trainingType", trainingType);
        exercise.put("params", params);
        exercise.put("archived", 0);
        exercise.put("custom", 0);
        exercise.put("difficulty", 0);
        exercise.put("lastUpdateDate", System.currentTimeMillis());
        return exercise;
    }

    private static String newKey() {
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /** Writes the items by key under node/<uid> of the account. */
    private static void write(String node, Account account, Map<String, Map<String, Object>> items) {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child(node).child(account.uid);
        for (Map.Entry<String, Map<String, Object>> item : items.entrySet()) {
            user.child(item.getKey()).setValue(item.getValue(), null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String answer;
        int code = 200;
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/mobileregister": answer = register(params); break;
                case "/mobilelogin": answer = login(params); break;
                case "/joincourse": answer = joinCourse(params); break;
                case "/coursedetails": answer = courseDetails(params); break;
                case "/gettoken":
                    answer = token(params);
                    if (answer == null) code = 403;
                    break;
                default: answer = null; code = 404;
            }
        }
        byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String register(Map<String, String> p) {
        String username = p.get("username"), pwdHash = p.get("pwdhash"), name = p.get("name");
        if (username == null || pwdHash == null || name == null
                || !checkMatches(p.get("check"), username, pwdHash, p.get("version"), name)
                || !"1".equals(p.get("tos"))) {
            return result(GENERAL_ERROR);
        }
        if (!username.contains("@")) return result(EMAIL_INVALID);
        String key = username.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) return result(STUDENT_EXISTS);
        Account account = addAccount(username, pwdHash, name, false);
        account.newsletter = "1".equals(p.get("newsletter"));
        return result(OK);
    }

    private String login(Map<String, String> p) {
        String username = p.get("username"), pwdHash = p.get("pwdhash");
        if (username == null || pwdHash == null
                || !checkMatches(p.get("check"), username, pwdHash, p.get("version"))) {
            return result(GENERAL_ERROR);
        }
        int status = authenticate(username, pwdHash);
        if (status == OK && accounts.get(username.toLowerCase(Locale.ROOT)).teacher) {
            status = TEACHER_NOT_ALLOWED;
        }
        return result(status);
    }

    private String joinCourse(Map<String, String> p) {
        int status = authenticate(p.get("username"), p.get("pwdhash"));
        if (status != OK) return result(status);
        Account account = accounts.get(p.get("username").toLowerCase(Locale.ROOT));
        String code = p.get("coursecode");
        Course course = code == null ? null : courses.get(code.trim().toUpperCase(Locale.ROOT));
        if ("1".equals(p.get("action"))) {
            if (course == null) return result(COURSE_NOT_FOUND);
            account.course = course;
            write("userexercisegroups", account, course.groups);
            write("userexercises", account, course.exercises);
            return courseResult(course);
        } else if ("0".equals(p.get("action"))) {
            if (course == null || account.course != course) return result(COURSE_NOT_FOUND);
            account.course = null;
            return result(OK);
        }
        return result(GENERAL_ERROR);
    }

    private String courseDetails(Map<String, String> p) {
        int status = authenticate(p.get("username"), p.get("pwdhash"));
        if (status != OK) return result(status);
        Course course = accounts.get(p.get("username").toLowerCase(Locale.ROOT)).course;
        return course == null ? result(COURSE_NOT_FOUND) : courseResult(course);
    }

    /**
     * A Firebase custom token for the account (null: not signed in); also writes the account's
     * record users/<uid> and the exercises of the day to the Firebase database, as the real backend does.
     */
    private String token(Map<String, String> p) {
        if (authenticate(p.get("username"), p.get("pwdhash")) != OK) return null;
        Account account = accounts.get(p.get("username").toLowerCase(Locale.ROOT));
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child(account.uid);
        user.child("username").setValue(account.username, null);
        user.child("name").setValue(account.name, null);
        user.child("type").setValue(account.teacher ? "teacher" : "student", null);
        user.child("hashpwd").setValue(account.pwdHash, null);
        account.signedIn = true;
        write("userexercises", account, daysExercises);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            byte[] uid = account.uid.getBytes(StandardCharsets.UTF_8);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            return "{\"token\": " + quote(encoder.encodeToString(uid) + "." + encoder.encodeToString(mac.doFinal(uid))) + "}";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int authenticate(String username, String pwdHash) {
        Account account = username == null ? null : accounts.get(username.toLowerCase(Locale.ROOT));
        if (account == null) return STUDENT_NOT_FOUND;
        if (!account.pwdHash.equals(pwdHash)) return WRONG_PASSWORD;
        return OK;
    }

    private static boolean checkMatches(String check, String... parts) {
        StringBuilder all = new StringBuilder();
        for (String part : parts) all.append(part);
        return check != null && check.equalsIgnoreCase(sha1Hex(all + CHECK_SALT));
    }

    private static String result(int status) {
        return "{\"result\": " + status + "}";
    }

    private static String courseResult(Course c) {
        return "{\"result\": " + OK + ", \"courseid\": " + quote(c.id) + ", \"coursecode\": " + quote(c.code)
                + ", \"coursename\": " + quote(c.name) + ", \"teachername\": " + quote(c.teacherName)
                + ", \"startdate\": " + c.startDate + ", \"enddate\": " + c.endDate
                + ", \"introduction\": " + quote(c.introduction) + "}";
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key pair and self-signed certificate for 127.0.0.1, made once per process with keytool. */
    private static synchronized KeyStore serverKeyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("courseserver", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }
}
