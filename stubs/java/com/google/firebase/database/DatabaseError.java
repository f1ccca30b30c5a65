/*
 * Stand-in for firebase-database's DatabaseError. A local document is never cancelled, so no
 * replacement class creates one; the SDK's listeners only take it as a parameter.
 */
package com.google.firebase.database;

public class DatabaseError {
}
