// Stand-in for circleprogress's Direction (at.grabner.circleprogress): which way the bar grows.
package at.grabner.circleprogress;

public enum Direction {
    CW, CCW
}
