// Stand-in for circleprogress's TextMode (at.grabner.circleprogress): what the centre text shows.
package at.grabner.circleprogress;

public enum TextMode {
    /** The text given to setText. */
    TEXT,
    /** The value as a percentage of the maximum. */
    PERCENT,
    /** The value itself. */
    VALUE
}
