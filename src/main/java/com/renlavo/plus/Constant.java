/*
 * Holds the shared string constants: one base address, endpoint addresses each built by appending
 * a fixed path to it, a separate host value and a file name.
 */
package com.renlavo.plus;

public class Constant {
    /**
     * Every endpoint below is this value plus a path, so editing it moves them all.
     */
    public static final String baseURL = "http://vpn-backend.example/newApi";
    public static final String getOCSVpnServerURL = baseURL + "/getOCSVpnServer";
    public static final String getVpnServerURL = baseURL + "/getVpnServer";
    public static final String updateVpnServerURL = baseURL + "/updateVpnServer";
    public static final String updateVpnUserURL = baseURL + "/updateVpnUser";
    public static final String verifyURL = baseURL + "/verify";
    public static final String notifiURL = baseURL + "/notification";
    public static final String host = "http://vpn-backend.example";
    public static final String tmpUidFileName = "zedgold_tempare6";

}
