/*
 * Stand-in for the Facebook server's error; the stand-in server in Facebook never raises it.
 */
package com.garlevel.prosketcher.facebook;

public class FacebookError extends RuntimeException {
}
