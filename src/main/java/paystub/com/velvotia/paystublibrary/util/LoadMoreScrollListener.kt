package paystub.com.velvotia.paystublibrary.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last item scrolls into view, then waits until setLoading(false).
 */
class LoadMoreScrollListener(private val layoutManager: LinearLayoutManager,
                             private val onLoadMore: () -> Unit) : RecyclerView.OnScrollListener() {

    private var loading = false

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy <= 0 || loading) return
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
            loading = true
            onLoadMore()
        }
    }
}
