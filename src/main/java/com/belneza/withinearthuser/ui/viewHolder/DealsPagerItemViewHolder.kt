/*
 * Binds one deal card in a pager list. It loads the deal's image with Glide and fills the name,
 * discount and description from the first translation. A tap reads a stored int preference. When
 * that value is non-zero, the tap opens the deal details screen with a shared-element transition
 * on the image and passes both deals given to bind; otherwise it shows a short toast. bind must
 * run before any tap, because the click listener reads the two lateinit fields that bind sets.
 */
package com.belneza.withinearthuser.ui.viewHolder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.ui.dealCategories.dealDetails.DealDetailsActivity
import com.belneza.withinearthuser.utils.PrefsManager

class DealsPagerItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Set by bind from its second argument, which drives the image and texts shown on the card.
     */
    private lateinit var dealDetails: DealData
    /**
     * Set by bind from its first argument and only passed on to the details screen.
     */
    private lateinit var dealDetailsFull: DealData

    init {
        itemView.setOnClickListener {
            val istoday = checkDateForDealsAccess()
            if (istoday) {

                // The scene transition needs an Activity, so the row must be inflated with an
                // Activity context.
                val activity = itemView.context as Activity
                val sharedView: View = itemView.findViewById<ImageView>(R.id.ivDeal)
                // If the image has no transition name, an empty name is passed in place of null.
                val transitionName = ViewCompat.getTransitionName(itemView.findViewById<ImageView>(R.id.ivDeal))
                val activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName ?: "")
                DealDetailsActivity.start(itemView.context, activityOptionsCompat, dealDetails,dealDetailsFull)

            } else {
                Toast.makeText(
                    itemView.context,
                    itemView.context.getString(R.string.not_access_deals), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // Deals are accessible only when a package flag is stored
    private fun checkDateForDealsAccess(): Boolean {
        // Any non-zero value, such as 1 or -1, grants access, while a missing key reads as 0 and
        // denies it.
        return PrefsManager.get().getInt("PREF_IS_PACKAGE", 0) != 0
    }

    fun bind(dealDataFull: DealData,dealData: DealData) {
        dealDetails = dealData
        this.dealDetailsFull = dealDataFull
        // DATA caches the downloaded source bytes, and the same gray color shows while loading and
        // when loading fails.
        val options =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray)

        // An image string containing "https" anywhere, such as a full address, is loaded as is.
        // Any other value, such as a relative path, is appended to a fixed base address.
        if (dealDetails.image.contains("https")) {
            Glide.with(itemView.context).load(dealDetails.image)
                .apply(options)
                .into(itemView.findViewById<ImageView>(R.id.ivDeal))
        } else {
            Glide.with(itemView.context).load("https://cdn.example/image" + dealDetails.image)
                .apply(options)
                .into(itemView.findViewById<ImageView>(R.id.ivDeal))
        }
        // The texts come only from the first translation. With no translations, the views are
        // cleared, so a recycled row keeps no earlier deal's texts.
        if ((dealData.translation?.size ?: 0) > 0) {
            itemView.findViewById<TextView>(R.id.tvDealName).text = dealData.translation?.get(0)?.title
            // A discount of "20" is shown as "20%", while "20%" stays unchanged.
            itemView.findViewById<TextView>(R.id.tvDealDiscount).text= if (dealData.translation?.get(0)?.discount?.contains("%") == true) {
                dealData.translation?.get(0)?.discount
            } else {
                "${dealData.translation?.get(0)?.discount}%"
            }
            itemView.findViewById<TextView>(R.id.tvDealDesc).text = dealData.translation?.get(0)?.description

        } else {
            itemView.findViewById<TextView>(R.id.tvDealName).text = ""
            itemView.findViewById<TextView>(R.id.tvDealDiscount).text = ""
            itemView.findViewById<TextView>(R.id.tvDealDesc).text = ""
        }
    }
}
