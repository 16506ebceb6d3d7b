// Stand-in for the Facebook SDK (no Facebook server): the exception of an operation the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
