package com.belneza.withinearthuser.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the user scrolls down to the last item, once per item count, so the next
 * call waits until more items have arrived.
 */
class InfiniteScrollListener(val onLoadMore: () -> Unit, val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    private var requestedAtCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        if (dy > 0 && itemCount > requestedAtCount && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            requestedAtCount = itemCount
            onLoadMore()
        }
    }
}
