/*
 * Loads the user's requests page by page from the server and turns them into one flat list of day
 * headers and request rows for the screen. It also keeps that list up to date when events arrive
 * on the event bus. The `init` block subscribes to three event streams. `getMyRequests` fetches
 * pages and fills `requests` (the domain objects) and `sessionItems` (the rows the screen
 * mirrors). Events lead to `getRequestDetails` or go straight to `updateRequest`, and
 * `updateItemFor` then patches `sessionItems` and the screen by index. Every response and event is
 * observed on the Android main thread, and all subscriptions live in `compositeDisposable` until
 * `detachScreen` clears them.
 */
package com.velvotia.serveturelibrary.requester.presenter

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent
import com.velvotia.serveturelibrary.eventBus.RequestCreatedEvent
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.ServerModelRequest
import com.velvotia.serveturelibrary.model.SessionsFilterParams
import com.velvotia.serveturelibrary.model.response.RequestsResponse
import com.velvotia.serveturelibrary.provider.view.calendar.holder.HeaderHolder
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder
import com.velvotia.serveturelibrary.requester.screen.IMainSessionsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class MainSessionsPresenter(screen: IMainSessionsScreen) :
    Presenter<IMainSessionsScreen, Any?>(
        screen,
        null
    ) {
    /**
     * Holds every subscription: the three event-bus streams from `init` plus each server call.
     * `detachScreen` clears it, which also stops event handling, not only the in-flight requests.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Shared filter state. The public filter methods mutate it, and the response handler advances
     * its `pageNumber` as pages arrive.
     */
    private var sessionsFilterParams: SessionsFilterParams = SessionsFilterParams()
    /**
     * Requests in the order they were loaded or appended. `sessionItems` holds the same requests
     * as `ItemHolder` rows, mixed with `HeaderHolder` rows, so indices in the two lists do not
     * line up.
     */
    private var requests: ArrayList<Request> = ArrayList()
    private var sessionItems: ArrayList<IFlexible<*>> = ArrayList()
    /**
     * Set only from the first page's response and adjusted by one when `updateRequest` adds or
     * drops a request. While it is -1, `isLastPage` stays false because a list size can never be
     * -1.
     */
    private var totalCount = -1
    val isLastPage: Boolean
        get() = requests.size == totalCount

    // True while a page of requests is being loaded
    var isLoading = false

    /**
     * Any request that belongs to the cancelled job order is fetched again, so its new status can
     * move it into or out of the filtered list.
     */
    private fun subscribeOnJobOrderCancelled() {
        val cancelledDisposable: Disposable = EventBus.getInstance().getJobOrderCancelledEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event: JobOrderCancelledEvent -> onJobOrderCancelled(event.jobOrderId) },
                { obj: Throwable -> obj.printStackTrace() })
        compositeDisposable.add(cancelledDisposable)
    }

    /**
     * The event already carries the request, so it is applied without a server round trip.
     */
    private fun subscribeOnRequestCreated() {
        val createdDisposable: Disposable = EventBus.getInstance().getRequestCreatedEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event: RequestCreatedEvent -> updateRequest(event.request) },
                { obj: Throwable -> obj.printStackTrace() })
        compositeDisposable.add(createdDisposable)
    }

    /**
     * A non-zero `requestId` wins over `jobOrderId`. An event where both are 0 is ignored.
     */
    private fun subscribeOnRequestRefresh() {
        val createdDisposable: Disposable = EventBus.getInstance().getRefreshRequestEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event: RefreshRequestEvent ->
                    if (event.requestId != 0) {
                        getRequestDetails(event.requestId)
                    } else if (event.jobOrderId != 0) {
                        updateJobOrderRequests(event.jobOrderId)
                    }
                },
                { obj: Throwable -> obj.printStackTrace() })
        compositeDisposable.add(createdDisposable)
    }

    /**
     * Uses the stored filter, including whatever page number it holds. After a page that left more
     * to load, that number has already been advanced, so calling this again fetches the next page.
     */
    fun getMyRequests() {
        getMyRequests(sessionsFilterParams!!)
    }

    private fun getMyRequests(filterParams: SessionsFilterParams) {
        // The flag is cleared in both the success and the error callback. Chained page loads set
        // it again.
        isLoading = true
        screen.showLoading()

        // Recomputed on every fetch from the stored user type, so the request always reflects the
        // current user.
        filterParams.requesterOnly =
            UserAuth.getUserType(screen.activityContext) == 3
        val params = filterParams.toMap()
        val myRequestsDisposable: Disposable = Server.getInstance()
            .getMyRequestsRx(
                UserAuth.getAuthToken(screen.activityContext),
                params
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: RequestsResponse ->
                    isLoading = false
                    screen.hideLoading()

                    // An unsuccessful response leaves both lists untouched. Loading has already
                    // been hidden.
                    if (response.isSuccess) {
                        val rawRequests = response.getRequestList()
                        val requests: List<Request> = rawRequests.map { request: ServerModelRequest -> request.createRequest() }

                        // Page 1 replaces everything. Rows are built after `sessionItems` is
                        // cleared, so the first request always gets a header, because
                        // `isSameDay(null, …)` is false.
                        if (filterParams.pageNumber == 1) {
                            totalCount = response.getTotalCount()
                            this.requests.clear()
                            sessionItems.clear()
                            val items = createItemsFromRequests(requests)
                            this.requests.addAll(requests)
                            sessionItems.addAll(items)
                            screen.setItems(items)
                        } else {
                            // On later pages the new rows are built before `sessionItems` grows,
                            // so `createItemsFromRequests` compares the first new request with the
                            // previous page's last row.
                            this.requests.addAll(requests)
                            val items = createItemsFromRequests(requests)
                            sessionItems.addAll(items)
                            screen.addItems(items)
                        }

                        // Keep loading pages while the last loaded request is still in the future.
                        if (this.requests.size < totalCount) {
                            filterParams.pageNumber += 1
                        }
                        val lastRequest = this.requests.lastOrNull()
                        // Chains the next fetch right away while the last loaded request is still
                        // after now. For example, with 40 of 100 loaded and the 40th in the
                        // future, page 2 (or the next page) loads at once. Chaining stops at a
                        // page that ends in the past or when every request is loaded.
                        if (lastRequest != null && lastRequest.getLocalRequestDateTime().isAfter(DateTime.now()) && this.requests.size < totalCount) {
                            getMyRequests(filterParams)
                        }

                        // When this page spans the current time,
                        // scroll to the last header that is still in the future
                        val firstRequest = requests.firstOrNull()
                        // `firstRequest` and this value come from the page just received, not from
                        // the whole list. The condition is true only when that page starts after
                        // now and ends before now.
                        val lastTodaysRequest = requests.lastOrNull()
                        if (lastTodaysRequest != null && firstRequest != null
                            && lastTodaysRequest.getLocalRequestDateTime().isBefore(DateTime.now())
                            && firstRequest.getLocalRequestDateTime().isAfter(DateTime.now())) {
                            // Scrolls to the last header whose request is still after now, which
                            // is the boundary between future and past days.
                            screen.scrollToPosition(sessionItems.indexOfLast { iFlexible ->
                                return@indexOfLast if (iFlexible is HeaderHolder) {
                                    iFlexible.request?.getLocalRequestDateTime()?.isAfter(DateTime.now()) == true
                                } else {
                                    false
                                }
                            })
                        }

                    }
                },
                { throwable: Throwable ->
                    isLoading = false
                    screen.hideLoading()
                    throwable.printStackTrace()
                })
        compositeDisposable.add(myRequestsDisposable)
    }

    /**
     * Builds the rows for a batch of requests and puts a `HeaderHolder` before every request that
     * starts a new day. The first request is compared with the current last row, and each later
     * one with its predecessor in the batch. Example: the rows end with day A, and the batch holds
     * days A, A, B. The result is Item, Item, Header(B), Item.
     */
    private fun createItemsFromRequests(requests: List<Request>): MutableList<IFlexible<*>> {
        val items: MutableList<IFlexible<*>> = ArrayList()
        // Null when the list is empty or its last row is not an `ItemHolder`. The first request
        // then gets a header.
        val lastSessionItem = sessionItems.lastOrNull() as? ItemHolder
        var index = 0
        for (request in requests) {
            var needToAddHeader = false
            if (index == 0) {
                val lastRequest = lastSessionItem?.request
                val lastRequestDate = lastRequest?.getLocalRequestDateTime()
                val requestDate = request.getLocalRequestDateTime()
                if (!isSameDay(lastRequestDate, requestDate)) {
                    needToAddHeader = true
                }
            }
            if (!needToAddHeader && index != 0) {
                val requestDate = request.getLocalRequestDateTime()
                val prevRequest = requests.getOrNull(index - 1)
                val prevRequestDate = prevRequest?.getLocalRequestDateTime()
                if (!isSameDay(requestDate, prevRequestDate)) {
                    needToAddHeader = true
                }
            }
            if (needToAddHeader) {
                val headerItem = HeaderHolder(request)
                val item = ItemHolder(request)
                items.add(headerItem)
                items.add(item)
            } else {
                val item = ItemHolder(request)
                items.add(item)
            }
            index++
        }
        return items
    }

    /**
     * Compares calendar days by truncating each value to the start of its day in its own time
     * zone. A null first argument always counts as a different day.
     */
    private fun isSameDay(d1: DateTime?, d2: DateTime?): Boolean {
        if (d1 != null) {
            val day1 = d1.withTimeAtStartOfDay()
            val day2 = d2?.withTimeAtStartOfDay()
            return day1.isEqual(day2)
        }
        return false
    }

    /**
     * Each matching request triggers its own details fetch. The responses are applied one by one,
     * in the order they arrive.
     */
    private fun onJobOrderCancelled(jobOrderId: Int) {
        for (request in requests) {
            if (request.getJobOrderId() == jobOrderId) {
                getRequestDetails(request.getRequestId())
            }
        }
    }

    /**
     * Same handling as for a cancelled job order, but reached through a refresh event.
     */
    private fun updateJobOrderRequests(jobOrderId: Int) {
        for (request in requests) {
            if (request.getJobOrderId() == jobOrderId) {
                getRequestDetails(request.getRequestId())
            }
        }
    }

    /**
     * Keeps `requests` and `totalCount` in line with the status filter of type 3. A request that
     * now matches the filter and is missing is appended at the end. One that no longer matches is
     * removed, and one that still matches is replaced in place. `first` throws if no filter of
     * type 3 exists. `updateItemFor` then mirrors the change in `sessionItems`.
     */
    private fun updateRequest(request: Request?) {
        if (request != null) {
            val sessionStatusFilter =
                sessionsFilterParams.systemFilters.first { filter -> filter.type == 3 }
            val containsInFilter =
                sessionStatusFilter.options.contains((request.getStatusType()))
            val requestIndex =
                requests.indexOfFirst { requestItem -> requestItem.getRequestId() == request.getRequestId() }
            val itemIsHere = requestIndex != -1
            if (containsInFilter && !itemIsHere) {
                totalCount++
                requests.add(request)
            }
            if (!containsInFilter && itemIsHere) {
                totalCount--
                requests.removeAt(requestIndex)
            }
            if (containsInFilter && itemIsHere) {
                requests[requestIndex] = request
            }
            updateItemFor(request)
        }
    }

    /**
     * Works out the indices it needs against the list as it stands now, before any change.
     * `nextAfterRequestIndex` is the first row whose request is earlier than this one.
     * `nextInSameDayIndex` finds another row of the same day, so a removal knows whether the day's
     * header must go too.
     */
    private fun updateItemFor(request: Request) {
        val sessionStatusFilter =
            sessionsFilterParams.systemFilters.first { filter -> filter.type == 3 }
        val containsInFilter = sessionStatusFilter.options.contains((request.getStatusType()))
        val itemIndex = sessionItems.indexOfFirst { item ->
            val itemHolder = item as? ItemHolder
            itemHolder?.request?.getRequestId() == request.getRequestId()
        }
        val headerIndex = sessionItems.indexOfFirst { item ->
            val headerHolder = item as? HeaderHolder
            val d1 = headerHolder?.request?.getLocalRequestDateTime()?.withTimeAtStartOfDay()
            val d2 = request.getLocalRequestDateTime().withTimeAtStartOfDay()
            d1?.isEqual(d2) == true
        }
        val nextAfterRequestIndex = sessionItems.indexOfFirst { item ->
            val itemHolder = item as? ItemHolder
            itemHolder?.request?.getLocalRequestDateTime()?.isBefore(request.getLocalRequestDateTime()) == true
        }
        val nextInSameDayIndex = sessionItems.indexOfFirst { item ->
            val itemHolder = item as? ItemHolder
            val itemRequest = itemHolder?.request ?: return@indexOfFirst false
            val isSameDay = itemRequest.getLocalRequestDateTime()?.withTimeAtStartOfDay()?.isEqual(request.getLocalRequestDateTime().withTimeAtStartOfDay()) == true
            return@indexOfFirst isSameDay && itemRequest.getRequestId() != request.getRequestId()
        }

        // Logic to handle creating and removing items.
        val isItemExistInList = itemIndex != -1
        if (containsInFilter && !isItemExistInList) {
            // Example: the rows are [H(d3), I(d3), H(d1), I(d1)] and a new request falls on d2.
            // The first earlier row is I(d1) at index 3, which is not on the same day, so the new
            // row goes in at 2, above the d1 header. No row lies earlier, so it goes at the end.
            val insertIndex = when {
                nextAfterRequestIndex == -1 -> sessionItems.size
                isSameDay((sessionItems[nextAfterRequestIndex] as? ItemHolder)?.request?.getLocalRequestDateTime(), request.getLocalRequestDateTime()) -> nextAfterRequestIndex
                else -> nextAfterRequestIndex - 1
            }
            if (headerIndex == -1) {
                val item = ItemHolder(request)
                val header = HeaderHolder(request)
                // The item is inserted first and the header second, at the same index, so the
                // header ends up directly above its item. The screen gets the same inserts in the
                // same order to stay aligned.
                sessionItems.add(insertIndex, item)
                screen.addItem(insertIndex, item)
                sessionItems.add(insertIndex, header)
                screen.addItem(insertIndex, header)
            } else {
                val item = ItemHolder(request)
                sessionItems.add(insertIndex, item)
                screen.addItem(insertIndex, item)
            }
        }
        if (!containsInFilter && isItemExistInList) {
            // The day's last row is being removed, so its header goes too. After the header is
            // removed, every later index shifts down by one, so the item sits at `itemIndex - 1`.
            // Example: in [H3, I3, H1, I1], removing I1 removes index 2 twice.
            if (nextInSameDayIndex == -1) {
                screen.removeItem(headerIndex)
                sessionItems.removeAt(headerIndex)
                screen.removeItem(itemIndex - 1)
                sessionItems.removeAt(itemIndex - 1)
            } else {
                screen.removeItem(itemIndex)
                sessionItems.removeAt(itemIndex)
            }
        }
        if (containsInFilter && isItemExistInList) {
            // Replaces the row in place, even if the request's date changed.
            sessionItems[itemIndex] = ItemHolder(request)
            val item = sessionItems[itemIndex]
            screen.updateItem(itemIndex, item)
        }
    }

    /**
     * The fetched request goes through `updateRequest`, which may add, remove or replace its row.
     * Errors are only printed.
     */
    private fun getRequestDetails(requestId: Int) {
        val params: HashMap<String, Int> = HashMap()
        params["request_id"] = requestId
        val detailsDisposable: Disposable = Server.getInstance()
            .getRequestDetailsRx(
                UserAuth.getAuthToken(
                    screen.activityContext
                ), params
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { obj: ServerModelRequest -> updateRequest(obj.createRequest()) },
                { obj: Throwable -> obj.printStackTrace() })
        compositeDisposable.add(detailsDisposable)
    }

    //******* FILTER *******

    fun getSessionStatusFilter(): MutableList<ListChoice> {
        // Always lists status ids 1 to 7, each marked selected when the current type-3 filter
        // contains it.
        val statusList: MutableList<ListChoice> = ArrayList()
        val statusFilter = sessionsFilterParams.systemFilters.first { filter -> filter.type == 3 }
        statusList.add(
            ListChoice(
                1,
                Request.getStatusTitle(1),
                statusFilter.options.contains(1)
            )
        )
        statusList.add(
            ListChoice(
                2,
                Request.getStatusTitle(2),
                statusFilter.options.contains(2)
            )
        )
        statusList.add(
            ListChoice(
                3,
                Request.getStatusTitle(3),
                statusFilter.options.contains(3)
            )
        )
        statusList.add(
            ListChoice(
                4,
                Request.getStatusTitle(4),
                statusFilter.options.contains(4)
            )
        )
        statusList.add(
            ListChoice(
                5,
                Request.getStatusTitle(5),
                statusFilter.options.contains(5)
            )
        )
        statusList.add(
            ListChoice(
                6,
                Request.getStatusTitle(6),
                statusFilter.options.contains(6)
            )
        )
        statusList.add(
            ListChoice(
                7,
                Request.getStatusTitle(7),
                statusFilter.options.contains(7)
            )
        )
        return statusList
    }

    fun setSessionStatusFilter(statusList: List<ListChoice>?) {
        // Null resets every filter, including job filters, to a new default object and reloads
        // with it.
        if (statusList == null) {
            sessionsFilterParams = SessionsFilterParams()
            getMyRequests(sessionsFilterParams)
            return
        }
        val statusFilter = sessionsFilterParams.systemFilters.first { filter -> filter.type == 3 }
        // Reloads only when the selected ids differ. The page number is reset to 1, so the
        // response replaces the list instead of appending to it.
        if (statusFilter.options != statusList.map { listChoice -> listChoice.id }) {
            statusFilter.options = statusList.map { listChoice -> listChoice.id }
            sessionsFilterParams.pageNumber = 1
            getMyRequests(sessionsFilterParams)
        }
    }

    //******* SESSION ITEMS *******

    fun getSessionItem(position: Int): IFlexible<*> {
        // The position indexes the combined header and row list, the same list the screen was
        // given.
        return sessionItems[position]
    }

    override fun detachScreen() {
        super.detachScreen()
        // Clears the event subscriptions as well, so a detached presenter no longer reacts to the
        // event bus.
        compositeDisposable.clear()
    }

    /**
     * This block comes after the property initializers, so `compositeDisposable` already exists
     * when the subscriptions are added to it.
     */
    init {
        subscribeOnJobOrderCancelled()
        subscribeOnRequestCreated()
        subscribeOnRequestRefresh()
    }

    /**
     * Page 1 makes the response replace the current list with the requests for this job and
     * instance.
     */
    fun filterListByIds(jobId: Int, jobInstanceId: Int) {
        sessionsFilterParams.jobId = jobId
        sessionsFilterParams.jobInstance = jobInstanceId
        sessionsFilterParams.pageNumber = 1
        getMyRequests()
    }

    fun getAllRequests() {
        // Clearing both ids removes the job filter, and page 1 reloads the whole list from the
        // start.
        sessionsFilterParams.jobId = null
        sessionsFilterParams.jobInstance = null
        sessionsFilterParams.pageNumber = 1
        getMyRequests()
    }

}
