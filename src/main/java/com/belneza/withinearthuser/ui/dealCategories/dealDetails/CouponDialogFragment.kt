/*
 * Shows a title-less dialog, built on the platform DialogFragment, that reports a successful
 * redemption and closes the hosting activity when OK is tapped. start shows it through the
 * activity's platform fragmentManager. onCreateDialog builds the bare window, onCreateView
 * inflates layout_coupon, and onViewCreated fills in the text and wires up the button.
 */
package com.belneza.withinearthuser.ui.dealCategories.dealDetails

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.belneza.withinearthuser.R
import kotlinx.android.synthetic.main.layout_coupon.*

class CouponDialogFragment : DialogFragment() {

    companion object {

        fun start(activity: AppCompatActivity) {
            CouponDialogFragment().show(activity.fragmentManager, CouponDialogFragment::class.java.name)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity as Context)
        // The no-title feature has to be requested before the dialog's content view is set, which
        // happens later when the fragment's view is attached.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_coupon, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCouponCode.text = getString(R.string.success_redeem)
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishes the whole host activity, not just the dialog, so the user leaves the
                // deal screen along with the dialog.
                activity?.finish()
            }
        })
    }

}
