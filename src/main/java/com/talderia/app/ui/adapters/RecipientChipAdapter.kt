/*
 * Shows recipients as selectable chips, with each chip's selected state held in its Recipient's
 * mutable selected field. A tap flips that field, updates the chip's selected look at once and
 * calls onSelectionChanged. The owner can then read the new selection from the same list objects.
 */
package com.talderia.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talderia.app.R
import com.talderia.app.data.Recipient

class RecipientChipAdapter(
    private val items: List<Recipient>,
    private val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<RecipientChipAdapter.ViewHolder>() {

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tv: TextView = v.findViewById(R.id.tvRecipient)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recipient_chip, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Joins the trimmed, non-blank first and last names with a space, or returns the email if both
     * are blank. For example, first null and last " Lee" give "Lee".
     */
    private fun chipLabel(r: Recipient): String? {
        val first = r.firstName?.trim().orEmpty()
        val last = r.lastName?.trim().orEmpty()
        val full = listOf(first, last).filter { it.isNotBlank() }.joinToString(" ")
        return if (full.isNotBlank()) full else r.email
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val r = items[position]
        holder.tv.text = chipLabel(r)
        // Restored from the model on every bind, since a recycled chip may still show another
        // recipient's state.
        holder.tv.isSelected = r.selected

        holder.itemView.setOnClickListener {
            // Flips the model first, then mirrors it onto the view without any notify call. The
            // callback runs after both steps.
            r.selected = !r.selected
            holder.tv.isSelected = r.selected
            onSelectionChanged()
        }
    }
}
