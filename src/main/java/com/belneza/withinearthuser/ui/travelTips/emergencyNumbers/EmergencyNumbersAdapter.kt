/*
 * Lists emergency numbers in a RecyclerView. The adapter keeps its own copy of the items, which
 * addEmergencyNumbers replaces as a whole, and each row shows a title over its contacts.
 */
package com.belneza.withinearthuser.ui.travelTips.emergencyNumbers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber

class EmergencyNumbersAdapter : RecyclerView.Adapter<EmergencyNumbersAdapter.EmergencyNumberViewHolder>() {

    /**
     * The adapter owns this list, and addEmergencyNumbers copies into it, so later changes to the
     * caller's list reach the screen only through another call.
     */
    private val emergencyNumbers = ArrayList<EmergencyNumber>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmergencyNumberViewHolder =
            EmergencyNumberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emergency_number, parent, false))

    override fun onBindViewHolder(holder: EmergencyNumberViewHolder, position: Int) {
        holder.bind(emergencyNumbers[position])
    }

    override fun getItemCount(): Int = emergencyNumbers.size

    /**
     * Replaces the whole list, like TravelAdviceAdapter.addItems.
     */
    fun addEmergencyNumbers(emergencyNumbers: ArrayList<EmergencyNumber>) {
        this.emergencyNumbers.clear()
        this.emergencyNumbers.addAll(emergencyNumbers)
        // Every row is redrawn, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    class EmergencyNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rows are reused, so both views are set on every bind to overwrite the previous item's
         * text.
         */
        fun bind(emergencyNumber: EmergencyNumber) {
            // The first translated title is preferred, as in TravelAdviceAdapter; one number a line.
            itemView.findViewById<TextView>(R.id.tvTitle).text =
                    emergencyNumber.translation?.firstOrNull()?.title ?: emergencyNumber.title
            // Contacts 112 and 911 show as two lines; a null contact list shows empty text.
            itemView.findViewById<TextView>(R.id.tvContacts).text =
                    emergencyNumber.contacts.orEmpty().joinToString("\n")
        }
    }
}
