/*
 * Wraps a Request and derives from it a list of Interpreter objects, one per provider, plus the
 * accepted interpreter. updateRequest applies a refresh event to the request and rebuilds the
 * whole interpreter list from the event's providers. If no interpreter is accepted yet, it then
 * picks one from the new list. The counting methods read only the status codes of the current
 * list.
 */
package com.velvotia.serveturelibrary.model;

import com.velvotia.serveturelibrary.eventBus.requester.RequestRefreshEvent;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {
    private static final String TAG = "RequestManager";
    private List<Interpreter> interpreters;
    private Interpreter acceptedInterpreter;
    private Request request;

    /**
     * A null request leaves interpreters null, which the count methods report as zero or as an
     * empty string.
     */
    public RequestManager(Request request) {
        this.request = request;
        if (request != null) {
            interpreters = createFromProviderList(request.getProviderList());
        }
        if (request != null && request.getInterpreter() != null) {
            acceptedInterpreter = request.getInterpreter();
        }
    }

    public Request getRequest() {
        return request;
    }

    public String getAcceptedInterpreterName() {
        return acceptedInterpreter == null ? "TODO" : acceptedInterpreter.getName();
    }

    public Interpreter getAcceptedInterpreter() {
        if (acceptedInterpreter != null) {
            return acceptedInterpreter;
        } else {
            return request.getInterpreter();
        }
    }

    /**
     * Counts every interpreter whose status is not 2, so the result can exceed
     * getAvailableInterpretersText, which counts only status 0.
     */
    public int getAvailableInterpretersCount() {
        int availCount = 0;
        if (interpreters != null) {
            for (Interpreter interpreter : interpreters) {
                if (interpreter.getStatus() != 2) {
                    availCount++;
                }
            }
        }

        return availCount;
    }

    public int getStatus() {
        return request.getStatusType();
    }

    public void updateRequest(RequestRefreshEvent requestEvent) {
        request.update(requestEvent);
        interpreters = createFromProviderList(
                requestEvent.getRequestRefresh().getProviderList()
        );

        // Once an accepted interpreter is set, it is never replaced. The loop runs to the end, so
        // the last status-1 entry in list order is the one kept.
        if (acceptedInterpreter == null) {
            for (Interpreter interpreter : interpreters) {
                if (interpreter.getStatus() == 1) {
                    acceptedInterpreter = interpreter;
                }
            }
        }
    }


    /**
     * Returns a non-null list, which is empty when providers is null.
     */
    private static List<Interpreter> createFromProviderList(List<Provider> providers) {
        List<Interpreter> interpreters = new ArrayList<>();
        if (providers != null)
            for (Provider provider : providers) {
                interpreters.add(new Interpreter(provider));
            }
        return interpreters;
    }

    public String getAvailableInterpretersText() {
        int availableInterpreters = 0;
        if (interpreters == null) {
            return "";
        }
        for (Interpreter interpreter : interpreters) {
            if (interpreter.getStatus() == 0) {
                availableInterpreters++;
            }
        }
        return String.valueOf(availableInterpreters);
    }

    public List<Interpreter> getInterpreters() {
        return interpreters;
    }
}
