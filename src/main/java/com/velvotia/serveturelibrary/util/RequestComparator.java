/*
 * Orders requests by status type through a remapped rank, so statuses 4, 3, 2 and 1 come first in
 * that order, followed by 5, 6 and 7.
 */
package com.velvotia.serveturelibrary.util;

import com.velvotia.serveturelibrary.model.Request;

import java.util.Comparator;

public class RequestComparator implements Comparator<Request> {

    @Override
    public int compare(Request lhs, Request rhs) {
        // Returns -1, 0 or 1 by comparing ranks; requests with equal rank compare as equal, so a
        // stable sort keeps them in their input order.
        return getStatusSortOrder(lhs) < getStatusSortOrder(rhs)? -1: (getStatusSortOrder(lhs) > getStatusSortOrder(rhs))? 1 : 0;
    }

    public int getStatusSortOrder(Request request) {
        switch (request.getStatusType()) {
            case 1:
                return 4;
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            // Any other status ranks by its own value, so status 0 sorts ahead of status 4 and
            // status 8 sorts after 7.
            default:
                return request.getStatusType();
        }
    }
}
