package com.velvotia.serveturelibrary.model.peoplenet;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Handles the stored data for tracking
 * a user's break time.
 */
public class Break extends RealmObject {

    // region Fields

    @PrimaryKey
    private int requestId;

    private boolean mStatus;
    private Date mStartTime;
    private long mSumBreakTime;

    // endregion

    // region Constructors

    public Break() {
        mStatus = false;
    }

    // endregion

    // region Getters & Setters

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int eventId) {
        this.requestId = eventId;
    }

    public boolean isOnBreak() {
        return mStatus;
    }

    public void setBreakStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    public long getSumBreakTime() {
        return mSumBreakTime;
    }

    public void setSumBreakTime(long mSumBreakTime) {
        this.mSumBreakTime = mSumBreakTime;
    }

    // endregion

    // region Public Methods

    /** End the current
     * break session. */
    public void endBreak() {
        // Without a start time this does nothing, so a second call adds no time and leaves the
        // status as it was.
        if (mStartTime != null) {
            Date now = new Date();
            // Elapsed milliseconds are added to the running total. For example, a break from
            // 10:00:00 to 10:05:00 adds 300000.
            long timeSpent = now.getTime() - mStartTime.getTime();
            mSumBreakTime += (timeSpent);
            mStartTime = null;
            mStatus = false;
        }
    }

    /** Start a new
     * break session. */
    public void goOnBreak() {
        // Any start time already set is replaced, so calling this during a break drops that
        // break's elapsed time.
        mStatus = true;
        mStartTime = new Date();
    }

    /** Create a copy
     * of the current object. */
    public Break copy() {
        Break clone = new Break();
        clone.setRequestId(this.getRequestId());
        clone.setBreakStatus(this.isOnBreak());
        // The clone receives the same Date reference that the getter returns.
        clone.setStartTime(this.getStartTime());
        clone.setSumBreakTime(this.getSumBreakTime());
        return clone;
    }

    // endregion
}
