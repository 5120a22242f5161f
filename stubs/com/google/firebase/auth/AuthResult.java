// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication SDK, not served by any
// registry here): the outcome of a successful sign-in.
package com.google.firebase.auth;

/**
 * This stub offers only getUser, while Firebase's AuthResult also gives the credential and
 * additional user info.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
