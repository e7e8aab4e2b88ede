/*
 * Declares one custom permission name string as Manifest.permission.REMOTE_API.
 */
package com.renlavo.plus;

public final class Manifest {
    public static final class permission {
        public static final String REMOTE_API="app.openconnect.mavpnpro.vpn.REMOTE_API";
    }
}
