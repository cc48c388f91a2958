package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.Status;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RequestComparatorTest {

    private static Request request(int statusType, boolean serviceComplete) {
        Request request = new Request();
        request.setStatus(new Status(statusType));
        request.setServiceComplete(serviceComplete);
        return request;
    }

    @Test
    public void sortsOpenPendingCommittedActiveThenTheRest() {
        List<Request> requests = new ArrayList<>();
        for (int type : new int[]{9, 8, 7, 6, 5, 1, 2, 3, 4}) {
            requests.add(request(type, true));
        }
        Collections.sort(requests, new RequestComparator());

        List<Integer> order = new ArrayList<>();
        for (Request request : requests) {
            order.add(request.getStatusType());
        }
        assertEquals(Arrays.asList(4, 3, 2, 1, 5, 6, 7, 8, 9), order);
    }

    @Test
    public void unfinishedCompletedRanksAsActiveAndMissingStatusAsPending() {
        RequestComparator comparator = new RequestComparator();
        assertEquals(0, comparator.compare(request(Request.COMPLETED, false), request(Request.ACTIVE, true)));
        assertEquals(0, comparator.compare(new Request(), request(Request.PENDING, true)));
        assertTrue(comparator.compare(new Request(), request(Request.ACTIVE, true)) < 0);
    }
}
