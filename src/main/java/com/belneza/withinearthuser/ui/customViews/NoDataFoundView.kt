/*
 * Shows an empty-state message with an optional top drawable and a refresh button. The message,
 * drawable and button visibility come from XML attributes at inflation, and the message and
 * drawable can be changed later through setMessage and setMessageWithImage. Refresh taps go to
 * whichever OnRefreshClickListener is set at that moment, or are dropped when it is null.
 */
package com.belneza.withinearthuser.ui.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.belneza.withinearthuser.R

import kotlinx.android.synthetic.main.layout_no_data_found.view.*

class NoDataFoundView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_found, this, true)

        // Attributes missing from the XML leave the inflated layout's own text, drawable and
        // button visibility in place.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.NoDataFoundView, 0, 0)
        if (ta.hasValue(R.styleable.NoDataFoundView_message))
            tvMessage.text = ta.getString(R.styleable.NoDataFoundView_message)

        if (ta.hasValue(R.styleable.NoDataFoundView_drawableTopAttr)) {
            val drawable = ta.getResourceId(R.styleable.NoDataFoundView_drawableTopAttr, 0)
            // The drawable goes in the top slot; the zeros leave start, end and bottom empty.
            tvMessage.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawable, 0, 0)
        }
        if (ta.hasValue(R.styleable.NoDataFoundView_showRefresh)) {
            // The default of true is never used, because hasValue was checked first.
            btnRefresh.visibility = if (ta.getBoolean(R.styleable.NoDataFoundView_showRefresh, true)) View.VISIBLE else View.GONE
        }
        // Recycled only after every attribute has been read.
        ta.recycle()

        btnRefresh.setOnClickListener {
            // The listener is read at click time, so later setListener calls take effect without
            // rebinding.
            listener?.onRefreshClicked()
        }
    }

    private var listener: OnRefreshClickListener? = null

    // Passing null detaches the callback, as DealCategoriesFragment does in onDestroyView.
    fun setListener(listener: OnRefreshClickListener?) {
        this.listener = listener
    }

    fun setMessageWithImage(msg: String, drawableId: Int) {
        tvMessage.text = msg
        tvMessage.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableId, 0, 0)
    }

    fun setMessage(msg: String) {
        tvMessage.text = msg
    }

    interface OnRefreshClickListener {
        fun onRefreshClicked()
    }

}
