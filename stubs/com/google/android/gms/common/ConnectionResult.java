/*
 * Stand-in for Google Play services (not served by any registry here): only what LoginActivity
 * calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
