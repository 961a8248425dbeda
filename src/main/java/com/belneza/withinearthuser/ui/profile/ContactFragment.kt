/*
 * Shows the agent's contact card from the home data saved in preferences: name, phone, email and
 * photo, plus icons for social pages and sharing. onViewCreated loads the data and fills the
 * header, wires the click targets, then slides the views in. Later taps go through onClick, which
 * reads the same loaded agentData field and hands off to dialing, email, a web view or a share
 * sheet. onDestroyView runs the reverse slide.
 */
package com.belneza.withinearthuser.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.home.Home
import com.belneza.withinearthuser.ui.webView.WebViewActivity
import com.belneza.withinearthuser.utils.IntentActionUtils
import com.belneza.withinearthuser.utils.PrefsManager
import kotlinx.android.synthetic.main.fragment_contact.*

class ContactFragment : Fragment(), View.OnClickListener {

    // Null until setToolbar loads it; it stays null if nothing is saved, leaving the texts empty
    // and the social icons doing nothing.
    private var agentData: Home? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        setListeners()
        animateViews(true)
    }

    private fun setToolbar() {
        // Back pops the host activity's support fragment back stack.
        toolbar.setNavigationOnClickListener {
            activity?.let {
                it.supportFragmentManager.popBackStack()
            }
        }
        // onClick and the share text read this field, so it must be loaded before any tap can
        // arrive.
        agentData = PrefsManager.get().getObject("PREF_HOME_DATA", Home::class.java)

        tvName?.text = agentData?.agentName
        tvCallFirst?.text = agentData?.contact
        tvMailFirst?.text = agentData?.email

        // The saved image path is appended to a fixed base URL and loaded into ivImageAgent.
        Glide.with(requireActivity()).asDrawable().load("https://media.example/image" + agentData?.agentImage).into(ivImageAgent)
    }

    private fun setListeners() {
        // The phone and email text views are the tap targets; onClick reads their shown text.
        tvCallFirst.setOnClickListener(this)
        tvMailFirst.setOnClickListener(this)
        ivFb.setOnClickListener(this)
        ivInstagram.setOnClickListener(this)
        ivSnapchat.setOnClickListener(this)
        ivTwitter.setOnClickListener(this)
        ivShare.setOnClickListener(this)
    }

    private fun animateViews(isEnterAnimation: Boolean) {
        // Offsets are pixels from each view's own position: on enter the header slides down from
        // -1000 to 0 and the body up from 1000 to 0, and exit reverses both.
        val fromYHeader = if (isEnterAnimation) -1000.0f else 0.0f
        val toYHeader = if (isEnterAnimation) 0.0f else -1000.0f
        val fromY = if (isEnterAnimation) 1000.0f else 0.0f
        val toY = if (isEnterAnimation) 0.0f else 1000.0f

        val animation1 = TranslateAnimation(0.0f, 0.0f, fromYHeader, toYHeader)
        animation1.duration = 300
        // Decelerating on enter and accelerating on exit makes the views settle in and speed away.
        animation1.interpolator =
            if (isEnterAnimation) DecelerateInterpolator() else AccelerateInterpolator()
        rlHeader.startAnimation(animation1)

        // One animation instance is shared by the four body views so they move in step.
        val animation2 = TranslateAnimation(0.0f, 0.0f, fromY, toY)
        animation2.duration = 300
        animation2.interpolator =
            if (isEnterAnimation) DecelerateInterpolator() else AccelerateInterpolator()
        ivMail.startAnimation(animation2)
        tvMailFirst.startAnimation(animation2)
        ivCall.startAnimation(animation2)
        tvCallFirst.startAnimation(animation2)
    }

    override fun onClick(view: View?) {
        // Social links saved without a scheme are opened over https; a missing link opens nothing
        when (view?.id) {
            R.id.tvCallFirst -> {
                // Dials the shown number, which is the agent's contact or empty if none was saved.
                IntentActionUtils.dialPhone(view.context, tvCallFirst.text.toString())
            }
            R.id.ivFb -> {

                if (agentData?.facebook?.contains("://") == true) {
                    WebViewActivity.start(view.context, agentData?.facebook ?: "")
                } else if (agentData?.facebook != null) {
                    WebViewActivity.start(view.context, "https://${agentData?.facebook}")
                }
            }
            R.id.ivInstagram -> {
                if (agentData?.instagram?.contains("://") == true) {
                    WebViewActivity.start(view.context, agentData?.instagram ?: "")
                } else if (agentData?.instagram != null) {
                    WebViewActivity.start(view.context, "https://${agentData?.instagram}")
                }
            }
            R.id.ivSnapchat -> {
                if (agentData?.snapchat?.contains("://") == true) {
                    WebViewActivity.start(view.context, agentData?.snapchat ?: "")
                } else if (agentData?.snapchat != null) {
                    WebViewActivity.start(view.context, "https://${agentData?.snapchat}")
                }
            }
            R.id.ivTwitter -> {
                if (agentData?.twitter?.contains("://") == true) {
                    WebViewActivity.start(view.context, agentData?.twitter ?: "")
                } else if (agentData?.twitter != null) {
                    WebViewActivity.start(view.context, "https://${agentData?.twitter}")
                }
            }
            R.id.tvMailFirst -> {
                IntentActionUtils.sendEmail(view.context, tvMailFirst.text.toString())
            }
            R.id.ivShare -> {
                // Shares the agent's name and phone number on two lines.
                IntentActionUtils.openShare(
                    ivShare.context,
                    "${agentData?.agentName}\n${agentData?.contact}"
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animateViews(false)
    }
}
