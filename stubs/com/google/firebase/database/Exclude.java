// Stand-in for com.google.firebase.database.Exclude (Firebase Realtime Database SDK, not served by
// any registry here): marks a method or field that Firebase's object mapper skips.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
