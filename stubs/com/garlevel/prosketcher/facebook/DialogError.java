/*
 * Stand-in for the Facebook sign-in dialog's error; the stand-in sign-in never raises it.
 */
package com.garlevel.prosketcher.facebook;

public class DialogError extends Exception {
}
