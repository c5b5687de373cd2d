// Stand-in for the old Facebook Android SDK's DialogError: an error of the login dialog (the
// stand-in has no dialog, so none is raised).
package com.facebook.android;

public class DialogError extends Throwable {
}
