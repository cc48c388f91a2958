package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.Request;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ModelUtilTest {

    private static Request request(int requestId, int jobId, int jobInstance) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setJobId(jobId);
        request.setJobInstanceId(jobInstance);
        return request;
    }

    @Test
    public void requestsOfOneJobInstanceAreGroupedIntoOneJob() {
        Request first = request(100, 10, 1);
        Request single = request(101, 0, 0);
        Request second = request(102, 10, 1);
        Request otherInstance = request(103, 10, 2);

        List<AvailableListItem> items = ModelUtil.createJobRequestList(Arrays.asList(first, single, second, otherInstance));

        assertEquals(3, items.size());
        assertEquals(2, ((Job) items.get(0)).getRequestNumber());
        assertSame(first, items.get(0).getRequest());
        assertSame(single, items.get(1));
        assertEquals(1, ((Job) items.get(2)).getRequestNumber());
        assertSame(otherInstance, items.get(2).getRequest());
    }

    @Test
    public void dataElementIsTheEntryWhoseKeyContainsValue() {
        Gson gson = new Gson();
        JsonObject field = gson.fromJson("{\"name\":\"notes\",\"value_text\":\"Gate B\"}", JsonObject.class);
        assertEquals("Gate B", ModelUtil.getJsonDataElement(field).getAsString());
        assertNull(ModelUtil.getJsonDataElement(gson.fromJson("{\"name\":\"notes\"}", JsonObject.class)));
    }
}
