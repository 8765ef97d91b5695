/*
 * Shows recipients loaded from the API in a list next to a form that either creates a new
 * recipient or updates the one picked from the list. The editingId field is the shared state that
 * picks the mode: tapping a row sets it, and the clear button or a successful save resets it. The
 * items list is shared with the adapter, and each load refills it in place. Every network call
 * runs in lifecycleScope, and any error ends as a toast.
 */
package com.talderia.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talderia.app.R
import com.talderia.app.api.ApiClient
import com.talderia.app.data.Recipient
import com.talderia.app.ui.adapters.AddressAdapter
import kotlinx.coroutines.launch

/**
 * Adressen-Tab:
 * - RecyclerView zeigt gespeicherte Adressen
 * - Klick auf einen Eintrag füllt das Formular zur Bearbeitung
 * - "Speichern" legt einen neuen Empfänger an oder aktualisiert den bearbeiteten
 * - "Neu" leert das Formular
 */
class AddressFragment : Fragment() {

    /**
     * Null means the next save creates a recipient. Otherwise it holds the id of the recipient
     * that fillFormFromRecipient loaded into the form.
     */
    private var editingId: Long? = null

    private lateinit var etEmail: EditText
    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var etNote: EditText
    private lateinit var btnSave: Button
    private lateinit var btnClear: Button
    private lateinit var rvAddressList: RecyclerView

    /**
     * This same instance is handed to AddressAdapter once. loadAddresses clears and refills it
     * rather than replacing it, then notifies the adapter.
     */
    private val items = mutableListOf<Recipient>()
    private lateinit var adapter: AddressAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_address, container, false)

        etEmail = v.findViewById(R.id.etEmail)
        etFirstName = v.findViewById(R.id.etFirstName)
        etLastName = v.findViewById(R.id.etLastName)
        etNote = v.findViewById(R.id.etNote)
        btnSave = v.findViewById(R.id.btnSave)
        btnClear = v.findViewById(R.id.btnClear)
        rvAddressList = v.findViewById(R.id.rvAddressList)

        // Tapping a row copies that recipient into the form, which switches saving to update mode.
        adapter = AddressAdapter(items) { recipient ->
            fillFormFromRecipient(recipient)
        }
        rvAddressList.layoutManager = LinearLayoutManager(requireContext())
        rvAddressList.adapter = adapter

        btnSave.setOnClickListener { saveRecipient() }
        btnClear.setOnClickListener { clearForm() }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts here because the adapter and views it touches are only assigned in
        // onCreateView.
        loadAddresses()
    }

    private fun loadAddresses() {
        lifecycleScope.launch {
            try {
                val resp = ApiClient.api.getRecipients()
                // A response marked successful but with null data takes the error branch, showing
                // the server's error text or the fallback message.
                if (resp.success && resp.data != null) {
                    // Clearing before addAll makes a reload replace the list instead of appending
                    // duplicates.
                    items.clear()
                    items.addAll(resp.data)
                    adapter.notifyDataSetChanged()
                } else {
                    showToast(resp.error ?: "Fehler beim Laden der Adressen")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Netzwerkfehler (Adressen)")
            }
        }
    }

    private fun fillFormFromRecipient(r: Recipient) {
        editingId = r.id
        etEmail.setText(r.email)
        etFirstName.setText(r.firstName)
        etLastName.setText(r.lastName)
        // A null note is shown as an empty field, so saving an unchanged form sends an empty note.
        etNote.setText(r.note ?: "")
        showToast("Bearbeiten: ${r.firstName} ${r.lastName}")
    }

    private fun clearForm() {
        editingId = null
        etEmail.setText("")
        etFirstName.setText("")
        etLastName.setText("")
        etNote.setText("")
        showToast("Neuer Eintrag")
    }

    private fun saveRecipient() {
        // The email and names are trimmed, but the note is kept as typed. Null text becomes an
        // empty string, which the blank checks below reject.
        val email = etEmail.text?.toString()?.trim().orEmpty()
        val first = etFirstName.text?.toString()?.trim().orEmpty()
        val last  = etLastName.text?.toString()?.trim().orEmpty()
        val note  = etNote.text?.toString().orEmpty()

        // Validation runs before any network call. Email is checked first, so a fully empty form
        // only reports the email message.
        if (email.isBlank()) {
            showToast("E-Mail ist Pflicht")
            return
        }
        if (first.isBlank() || last.isBlank()) {
            showToast("Vorname und Nachname sind Pflicht")
            return
        }

        lifecycleScope.launch {
            try {
                // Ohne bearbeiteten Eintrag neu anlegen, sonst den bestehenden aktualisieren
                val id = editingId
                val resp = if (id == null) {
                    ApiClient.api.addRecipientFull(email, first, last, note = note)
                } else {
                    ApiClient.api.updateRecipient(id, email, first, last, note = note)
                }

                if (resp.success) {
                    // The reload runs in its own coroutine and does not block this one. clearForm
                    // then resets editingId, so the next save creates a new entry.
                    loadAddresses()
                    clearForm()
                    showToast("Gespeichert")
                } else {
                    showToast(resp.error ?: "Fehler beim Speichern")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Netzwerkfehler beim Speichern")
            }
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
