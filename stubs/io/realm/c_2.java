/*
 * Stand-in for Realm's DynamicRealm (io.realm.c_2), handed to a migration: see j. The app's
 * migrations change no schema, so it has no members.
 */
package io.realm;

public class c_2 {
}
