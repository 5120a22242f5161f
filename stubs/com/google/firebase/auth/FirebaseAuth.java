// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication SDK, not served by
// any registry here): signs in with a custom token issued by the app's backend. A token is
// "<base64url uid>.<base64url HMAC-SHA256 of the uid>", signed with the key the backend shares with
// this Firebase project, which the backend (the course server stand-in, courseserver.CourseServer)
// publishes in the system property firebase.auth.customTokenKey when it starts. Tasks are the real
// com.google.android.gms.tasks ones.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FirebaseAuth {
    public static final String TOKEN_KEY_PROPERTY = "firebase.auth.customTokenKey";

    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * This stub checks the token locally and returns an already finished task. Firebase verifies
     * it on its servers and fails with FirebaseAuthException types, not these plain exceptions.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        try {
            String key = System.getProperty(TOKEN_KEY_PROPERTY);
            int dot = token.indexOf('.');
            if (key == null || dot < 0) {
                throw new IllegalArgumentException("The custom token format is incorrect");
            }
            byte[] uid = Base64.getUrlDecoder().decode(token.substring(0, dot));
            byte[] signature = Base64.getUrlDecoder().decode(token.substring(dot + 1));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(uid), signature)) {
                throw new IllegalArgumentException("The custom token corresponds to a different audience");
            }
            FirebaseUser user = new FirebaseUser(new String(uid, StandardCharsets.UTF_8));
            currentUser = user;
            return Tasks.forResult(() -> user);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
