/*
 * Routes app-wide events between components through one RxJava PublishProcessor per event type,
 * shared through the companion object's instance. A producer calls a put method, which pushes the
 * value into the matching processor with onNext, and consumers subscribe to the Flowable returned
 * by the paired get method. PublishProcessor keeps nothing, so a subscriber sees only events put
 * after it subscribed, and an event put while nobody listens is dropped. No processor is ever
 * completed, so each subscription stays live until its subscriber disposes it.
 */
package com.velvotia.serveturelibrary.eventBus

import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent
import com.velvotia.serveturelibrary.eventBus.provider.AvailableRequestsUpdatedEvent
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent
import com.velvotia.serveturelibrary.eventBus.provider.DeletePreShiftRemindersEvent
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent
import com.velvotia.serveturelibrary.eventBus.requester.AllRequestsUpdatedEvent
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent
import com.velvotia.serveturelibrary.eventBus.requester.RequestCancelEvent
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent
import com.velvotia.serveturelibrary.provider.view.calendar.model.ToggleEvent

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

import java.util.ArrayList

class EventBus {

    /**
     * Each of the nineteen processors is private and has exactly one get and one put method, and
     * each carries a distinct type, so the event type alone decides the stream. This one emits a
     * whole list per event, so one put delivers several RefreshDataEvent items in a single onNext.
     */
    private val providerJobProcessor: PublishProcessor<ArrayList<RefreshDataEvent>> = PublishProcessor.create()
    private val changeTabProcessor: PublishProcessor<ChangeTabEvent> = PublishProcessor.create()
    private val allRequestsUpdateProcessor: PublishProcessor<AllRequestsUpdatedEvent> = PublishProcessor.create()
    private val cancelRequestProcessor: PublishProcessor<RequestCancelEvent> = PublishProcessor.create()
    private val submitReviewProcessor: PublishProcessor<SubmitReviewEvent> = PublishProcessor.create()
    private val toggleProcessor: PublishProcessor<ToggleEvent> = PublishProcessor.create()
    private val sessionUpdatedProcessor: PublishProcessor<SessionsUpdatedEvent> = PublishProcessor.create()
    private val refreshRequestProcessor: PublishProcessor<RefreshRequestEvent> = PublishProcessor.create()
    private val removeJobProcessor: PublishProcessor<RemoveJobEvent> = PublishProcessor.create()
    private val addReminderProcessor: PublishProcessor<AddReminderEvent> = PublishProcessor.create()
    private val deletePreShiftRemindersProcessor: PublishProcessor<DeletePreShiftRemindersEvent> = PublishProcessor.create()
    private val requestUpdateProcessor: PublishProcessor<RequestUpdateEvent> = PublishProcessor.create()
    private val addRequestToCalendarProcessor: PublishProcessor<AddRequestToCalendarEvent> = PublishProcessor.create()
    private val requestUnavailableProcessor: PublishProcessor<RequestUnavailableEvent> = PublishProcessor.create()
    private val requestCreatedProcessor: PublishProcessor<RequestCreatedEvent> = PublishProcessor.create()
    private val availableRequestUpdateProcessor: PublishProcessor<AvailableRequestsUpdatedEvent> = PublishProcessor.create()
    /**
     * JobOrderCancelledEvent comes from the requester package and JobOrderCancelledProviderEvent
     * from the provider package; they travel on separate processors, so a subscriber to one never
     * receives the other.
     */
    private val jobOrderCancelledProcessor: PublishProcessor<JobOrderCancelledEvent> = PublishProcessor.create()
    private val jobOrderCancelledProviderProcessor: PublishProcessor<JobOrderCancelledProviderEvent> = PublishProcessor.create()
    private val refreshSingleRequestProcessor: PublishProcessor<RefreshSingleRequestEvent> = PublishProcessor.create()


    // region public event providers
    fun getRefreshDataEvent(): Flowable<ArrayList<RefreshDataEvent>> {
        // Returning the processor typed as Flowable exposes only the subscribe side in the type;
        // emitting goes through the put methods.
        return providerJobProcessor
    }

    /**
     * Nothing is replayed, so a subscriber that attaches late misses every refresh put before it
     * subscribed.
     */
    fun getRefreshSingleRequestEvent(): Flowable<RefreshSingleRequestEvent> {
        return refreshSingleRequestProcessor
    }

    fun getChangeTabEvent(): Flowable<ChangeTabEvent> {
        return changeTabProcessor
    }

    /**
     * Carries AllRequestsUpdatedEvent and is a different stream from getRequestUpdateEvent, which
     * carries RequestUpdateEvent, despite the similar names.
     */
    fun getUpdateRequestEvent(): Flowable<AllRequestsUpdatedEvent> {
        return allRequestsUpdateProcessor
    }

    fun getCancelRequestEvent(): Flowable<RequestCancelEvent> {
        return cancelRequestProcessor
    }

    fun getSubmitReviewEvent(): Flowable<SubmitReviewEvent> {
        return submitReviewProcessor
    }

    fun getToggleEvent(): Flowable<ToggleEvent> {
        return toggleProcessor
    }

    fun getSessionUpdatedEvent(): Flowable<SessionsUpdatedEvent> {
        return sessionUpdatedProcessor
    }

    fun getRefreshRequestEvent(): Flowable<RefreshRequestEvent> {
        return refreshRequestProcessor
    }

    fun getRemoveJobEvent(): Flowable<RemoveJobEvent> {
        return removeJobProcessor
    }

    fun getAddReminderEvent(): Flowable<AddReminderEvent>
    {
        return addReminderProcessor
    }

    fun getDeletePreShiftRemindersEvent(): Flowable<DeletePreShiftRemindersEvent>
    {
        return deletePreShiftRemindersProcessor
    }

    fun getRequestUpdateEvent(): Flowable<RequestUpdateEvent>
    {
        return requestUpdateProcessor
    }

    fun getAddRequestToCalendarEvent(): Flowable<AddRequestToCalendarEvent>
    {
        return addRequestToCalendarProcessor
    }

    fun getRequestUnavailableEvent(): Flowable<RequestUnavailableEvent>
    {
        return requestUnavailableProcessor
    }

    fun getRequestCreatedEvent(): Flowable<RequestCreatedEvent>
    {
        return requestCreatedProcessor
    }

    fun getAvailableRequestsUpdatedEvent(): Flowable<AvailableRequestsUpdatedEvent> {
        return availableRequestUpdateProcessor
    }

    fun getJobOrderCancelledEvent(): Flowable<JobOrderCancelledEvent> {
        return jobOrderCancelledProcessor
    }

    fun getJobOrderCancelledProviderEvent(): Flowable<JobOrderCancelledProviderEvent> {
        return jobOrderCancelledProviderProcessor
    }
    // endregion

    // region public event puts
    fun putRefreshDataEvent(refreshDataEventList: ArrayList<RefreshDataEvent>) {
        // onNext runs each current subscriber's onNext before returning, unless that subscriber
        // moved work to another thread with observeOn. PublishProcessor requires serialized onNext
        // calls, so puts of the same event from different threads must not overlap.
        providerJobProcessor.onNext(refreshDataEventList)
    }

    fun putChangeTabEvent(changeTabEvent: ChangeTabEvent) {
        changeTabProcessor.onNext(changeTabEvent)
    }

    /**
     * Feeds the AllRequestsUpdatedEvent stream of getUpdateRequestEvent, not
     * getRequestUpdateEvent.
     */
    fun putUpdateRequestEvent(allRequestsUpdatedEvent: AllRequestsUpdatedEvent) {
        allRequestsUpdateProcessor.onNext(allRequestsUpdatedEvent)
    }

    fun putCancelRequestEvent(requestCancelEvent: RequestCancelEvent) {
        cancelRequestProcessor.onNext(requestCancelEvent)
    }

    fun putSubmitReviewEvent(submitReviewEvent: SubmitReviewEvent) {
        submitReviewProcessor.onNext(submitReviewEvent)
    }

    fun putToggleEvent(toggleEvent: ToggleEvent) {
        toggleProcessor.onNext(toggleEvent)
    }

    fun putSessionUpdatedEvent(sessionsUpdatedEvent: SessionsUpdatedEvent) {
        sessionUpdatedProcessor.onNext(sessionsUpdatedEvent)
    }

    fun putRefreshRequestEvent(refreshRequestEvent: RefreshRequestEvent) {
        // If a subscriber has no outstanding request, PublishProcessor signals
        // MissingBackpressureException to it rather than buffering the event.
        refreshRequestProcessor.onNext(refreshRequestEvent)
    }

    fun putRemoveJobEvent(removeJobEvent: RemoveJobEvent) {
        removeJobProcessor.onNext(removeJobEvent)
    }

    fun putAddReminderEvent(addReminderEvent: AddReminderEvent) {
        addReminderProcessor.onNext(addReminderEvent)
    }

    /**
     * The name is singular, but this feeds the stream returned by getDeletePreShiftRemindersEvent.
     */
    fun putDeletePreShiftReminderEvent(deletePreShiftRemindersEvent: DeletePreShiftRemindersEvent) {
        deletePreShiftRemindersProcessor.onNext(deletePreShiftRemindersEvent)
    }

    fun putRequestUpdateEvent(requestUpdateEvent: RequestUpdateEvent) {
        requestUpdateProcessor.onNext(requestUpdateEvent)
    }

    fun putAddRequestToCalendarEvent(addRequestToCalendarEvent: AddRequestToCalendarEvent) {
        addRequestToCalendarProcessor.onNext(addRequestToCalendarEvent)
    }

    fun putRequestUnavailableEvent(requestUnavailableEvent: RequestUnavailableEvent) {
        requestUnavailableProcessor.onNext(requestUnavailableEvent)
    }

    /**
     * With no current subscriber the event is discarded; the put returns normally either way, and
     * nothing reports whether anyone received it.
     */
    fun putRequestCreatedEvent(requestCreatedEvent: RequestCreatedEvent) {
        requestCreatedProcessor.onNext(requestCreatedEvent)
    }

    fun putAvailableRequestUpdateEvent(availableRequestsUpdatedEvent: AvailableRequestsUpdatedEvent) {
        availableRequestUpdateProcessor.onNext(availableRequestsUpdatedEvent)
    }

    fun putJobOrderCancelledEvent(jobOrderCancelledEvent: JobOrderCancelledEvent) {
        jobOrderCancelledProcessor.onNext(jobOrderCancelledEvent)
    }

    fun putJobOrderCancelledProviderEvent(jobOrderCancelledProviderEvent: JobOrderCancelledProviderEvent) {
        jobOrderCancelledProviderProcessor.onNext(jobOrderCancelledProviderEvent)
    }

    /**
     * Emits one RefreshSingleRequestEvent on its own processor, separate from the list stream of
     * putRefreshDataEvent.
     */
    fun putRefreshSingleRequestEvent(refreshSingleRequestEvent: RefreshSingleRequestEvent) {
        refreshSingleRequestProcessor.onNext(refreshSingleRequestEvent)
    }
    // endregion

    companion object {
        @JvmField val instance = EventBus()
        /**
         * Returns the same object as instance. The public constructor still allows other EventBus
         * objects with separate processors, so producers and consumers see each other's events
         * only when they use this shared one.
         */
        fun getInstance() = instance
    }
}
