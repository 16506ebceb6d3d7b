// Stand-in for the Facebook SDK (no Facebook server): the states a Session reports.
package com.facebook;

public enum SessionState {
    OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
