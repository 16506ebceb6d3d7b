// Stand-in for the Facebook SDK (no Facebook server): requests sent to the Graph in one round trip.
package com.facebook;

import java.util.ArrayList;

public class RequestBatch extends ArrayList<Request> {
    public RequestBatch() {
    }

    public RequestBatch(RequestBatch requests) {
        super(requests);
    }
}
