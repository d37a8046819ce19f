/*
 * Stand-in for Realm's DynamicRealm, handed to a migration: see Realm. The app's migrations change
 * no schema, so it has no members.
 */
package io.realm;

public class DynamicRealm {
}
