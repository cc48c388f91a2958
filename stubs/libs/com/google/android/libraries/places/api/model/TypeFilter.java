// Stand-in for the Places SDK's TypeFilter (com.google.android.libraries.places): kinds of result autocomplete keeps.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /** Only results with a street, i.e. precise addresses. */
    ADDRESS
}
