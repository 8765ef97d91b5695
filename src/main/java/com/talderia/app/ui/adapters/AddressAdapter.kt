/*
 * Shows a list of recipients, one row each, with a name line and an email line, and passes the
 * tapped row's recipient to the onClick callback. RecyclerView calls onCreateViewHolder to inflate
 * a row and onBindViewHolder to fill it. The list is held as given and is not changed here.
 */
package com.talderia.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talderia.app.R
import com.talderia.app.data.Recipient

class AddressAdapter(
    private val items: List<Recipient>,
    private val onClick: (Recipient) -> Unit
) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tvName)
        val tvEmail: TextView = v.findViewById(R.id.tvEmail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_address_row, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Joins the trimmed first and last names with a space, skipping blank parts, and falls back to
     * the email when both are blank. For example, first " Ann " and last null give "Ann", and two
     * blank names give the email.
     */
    private fun displayName(r: Recipient): String? {
        val first = r.firstName?.trim().orEmpty()
        val last = r.lastName?.trim().orEmpty()
        val full = listOf(first, last).filter { it.isNotBlank() }.joinToString(" ")
        return if (full.isNotBlank()) full else r.email
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val r = items[position]
        holder.tvName.text = displayName(r)
        holder.tvEmail.text = r.email
        // Set on every bind, so a recycled row always shows its email line.
        holder.tvEmail.visibility = View.VISIBLE

        // The listener captures this bind's recipient, so a recycled row reports its current item.
        holder.itemView.setOnClickListener { onClick(r) }
    }
}
