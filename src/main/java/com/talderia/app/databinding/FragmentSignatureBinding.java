/*
 * Holds typed references to the views of the fragment_signature layout, which has a ScrollView
 * root, one Button, ten CheckBoxes and twelve EditTexts. A caller gets an instance from either
 * inflate overload, which builds the layout and passes its root to bind, or by calling bind
 * directly on a view that already exists. bind looks up every view by its resource ID in a fixed
 * order and throws at the first one it cannot find, so a returned binding always has every field
 * set. Fields are final and set once, while the views themselves stay part of the hierarchy they
 * were found in.
 */
package com.talderia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talderia.app.R;

public final class FragmentSignatureBinding implements ViewBinding {

    /**
     * Returned by getRoot; typed as ScrollView because bind casts the given view to that type
     * before constructing the binding.
     */
    private final ScrollView rootView;

    /**
     * Each public view field is non-null in any constructed binding, because bind reaches the
     * constructor only after every lookup has succeeded, so callers can read these fields without
     * null checks.
     */
    public final Button btnSave;
    public final CheckBox cbAddress;
    public final CheckBox cbBirthday;
    public final CheckBox cbDrivers;
    public final CheckBox cbInsurance;
    public final CheckBox cbNationality;
    public final CheckBox cbNote;
    public final CheckBox cbPassportId;
    public final CheckBox cbPersonId;
    public final CheckBox cbPhone;
    public final CheckBox cbSocial;
    public final EditText etBirthday;
    public final EditText etDrivers;
    public final EditText etHouseNr;
    public final EditText etInsurance;
    public final EditText etNationality;
    public final EditText etNote;
    public final EditText etPassportId;
    public final EditText etPersonId;
    public final EditText etPhone;
    public final EditText etSocial;
    public final EditText etStreet;
    public final EditText etZip;

    /**
     * Private, so bind is the only way to build an instance. The parameter list must stay in step
     * with the argument list in bind when a view is added or removed: neighbouring parameters
     * share a type, so swapping two CheckBoxes or two EditTexts would still compile and silently
     * exchange the fields.
     */
    private FragmentSignatureBinding(ScrollView rootView,
                                     Button btnSave,
                                     CheckBox cbAddress,
                                     CheckBox cbBirthday,
                                     CheckBox cbDrivers,
                                     CheckBox cbInsurance,
                                     CheckBox cbNationality,
                                     CheckBox cbNote,
                                     CheckBox cbPassportId,
                                     CheckBox cbPersonId,
                                     CheckBox cbPhone,
                                     CheckBox cbSocial,
                                     EditText etBirthday,
                                     EditText etDrivers,
                                     EditText etHouseNr,
                                     EditText etInsurance,
                                     EditText etNationality,
                                     EditText etNote,
                                     EditText etPassportId,
                                     EditText etPersonId,
                                     EditText etPhone,
                                     EditText etSocial,
                                     EditText etStreet,
                                     EditText etZip) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.cbAddress = cbAddress;
        this.cbBirthday = cbBirthday;
        this.cbDrivers = cbDrivers;
        this.cbInsurance = cbInsurance;
        this.cbNationality = cbNationality;
        this.cbNote = cbNote;
        this.cbPassportId = cbPassportId;
        this.cbPersonId = cbPersonId;
        this.cbPhone = cbPhone;
        this.cbSocial = cbSocial;
        this.etBirthday = etBirthday;
        this.etDrivers = etDrivers;
        this.etHouseNr = etHouseNr;
        this.etInsurance = etInsurance;
        this.etNationality = etNationality;
        this.etNote = etNote;
        this.etPassportId = etPassportId;
        this.etPersonId = etPersonId;
        this.etPhone = etPhone;
        this.etSocial = etSocial;
        this.etStreet = etStreet;
        this.etZip = etZip;
    }

    /**
     * Returns the same view that bind received; callers that inflated without attaching must add
     * this view to a container themselves.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. Without a parent, LayoutInflater ignores the
     * layout parameters declared on the XML root, so the caller supplies them when adding getRoot
     * to a container.
     */
    public static FragmentSignatureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentSignatureBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent,
                                                   boolean attachToParent) {
        // Passes false even when attaching, so the parent only supplies layout parameters here. If
        // true were passed, LayoutInflater would return the parent instead of the new root, and
        // bind would search and cast the wrong view.
        View root = inflater.inflate(R.layout.fragment_signature, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each view under rootView one at a time, in the order the fields are declared. For
     * example, if both btnSave and etZip were absent from the layout, only btnSave is named in the
     * exception, and etZip is reported only after btnSave is restored.
     */
    public static FragmentSignatureBinding bind(View rootView) {
        // This local is reassigned before every lookup and is the value handed to missing, so each
        // check must set it before searching or the wrong ID would be reported.
        int id = R.id.btnSave;
        Button btnSave = ViewBindings.findChildViewById(rootView, id);
        if (btnSave == null) {
            return missing(rootView, id);
        }

        id = R.id.cbAddress;
        CheckBox cbAddress = ViewBindings.findChildViewById(rootView, id);
        if (cbAddress == null) {
            return missing(rootView, id);
        }

        id = R.id.cbBirthday;
        CheckBox cbBirthday = ViewBindings.findChildViewById(rootView, id);
        if (cbBirthday == null) {
            return missing(rootView, id);
        }

        id = R.id.cbDrivers;
        CheckBox cbDrivers = ViewBindings.findChildViewById(rootView, id);
        if (cbDrivers == null) {
            return missing(rootView, id);
        }

        id = R.id.cbInsurance;
        CheckBox cbInsurance = ViewBindings.findChildViewById(rootView, id);
        if (cbInsurance == null) {
            return missing(rootView, id);
        }

        id = R.id.cbNationality;
        CheckBox cbNationality = ViewBindings.findChildViewById(rootView, id);
        if (cbNationality == null) {
            return missing(rootView, id);
        }

        id = R.id.cbNote;
        CheckBox cbNote = ViewBindings.findChildViewById(rootView, id);
        if (cbNote == null) {
            return missing(rootView, id);
        }

        id = R.id.cbPassportId;
        CheckBox cbPassportId = ViewBindings.findChildViewById(rootView, id);
        if (cbPassportId == null) {
            return missing(rootView, id);
        }

        id = R.id.cbPersonId;
        CheckBox cbPersonId = ViewBindings.findChildViewById(rootView, id);
        if (cbPersonId == null) {
            return missing(rootView, id);
        }

        id = R.id.cbPhone;
        CheckBox cbPhone = ViewBindings.findChildViewById(rootView, id);
        if (cbPhone == null) {
            return missing(rootView, id);
        }

        id = R.id.cbSocial;
        CheckBox cbSocial = ViewBindings.findChildViewById(rootView, id);
        if (cbSocial == null) {
            return missing(rootView, id);
        }

        id = R.id.etBirthday;
        EditText etBirthday = ViewBindings.findChildViewById(rootView, id);
        if (etBirthday == null) {
            return missing(rootView, id);
        }

        id = R.id.etDrivers;
        EditText etDrivers = ViewBindings.findChildViewById(rootView, id);
        if (etDrivers == null) {
            return missing(rootView, id);
        }

        id = R.id.etHouseNr;
        EditText etHouseNr = ViewBindings.findChildViewById(rootView, id);
        if (etHouseNr == null) {
            return missing(rootView, id);
        }

        id = R.id.etInsurance;
        EditText etInsurance = ViewBindings.findChildViewById(rootView, id);
        if (etInsurance == null) {
            return missing(rootView, id);
        }

        id = R.id.etNationality;
        EditText etNationality = ViewBindings.findChildViewById(rootView, id);
        if (etNationality == null) {
            return missing(rootView, id);
        }

        id = R.id.etNote;
        EditText etNote = ViewBindings.findChildViewById(rootView, id);
        if (etNote == null) {
            return missing(rootView, id);
        }

        id = R.id.etPassportId;
        EditText etPassportId = ViewBindings.findChildViewById(rootView, id);
        if (etPassportId == null) {
            return missing(rootView, id);
        }

        id = R.id.etPersonId;
        EditText etPersonId = ViewBindings.findChildViewById(rootView, id);
        if (etPersonId == null) {
            return missing(rootView, id);
        }

        id = R.id.etPhone;
        EditText etPhone = ViewBindings.findChildViewById(rootView, id);
        if (etPhone == null) {
            return missing(rootView, id);
        }

        id = R.id.etSocial;
        EditText etSocial = ViewBindings.findChildViewById(rootView, id);
        if (etSocial == null) {
            return missing(rootView, id);
        }

        id = R.id.etStreet;
        EditText etStreet = ViewBindings.findChildViewById(rootView, id);
        if (etStreet == null) {
            return missing(rootView, id);
        }

        id = R.id.etZip;
        EditText etZip = ViewBindings.findChildViewById(rootView, id);
        if (etZip == null) {
            return missing(rootView, id);
        }

        // Reached only when all 23 lookups returned a view. The cast of rootView comes last, so a
        // layout whose root is not a ScrollView but has every child fails here with
        // ClassCastException rather than in a lookup.
        return new FragmentSignatureBinding((ScrollView) rootView,
                btnSave,
                cbAddress,
                cbBirthday,
                cbDrivers,
                cbInsurance,
                cbNationality,
                cbNote,
                cbPassportId,
                cbPersonId,
                cbPhone,
                cbSocial,
                etBirthday,
                etDrivers,
                etHouseNr,
                etInsurance,
                etNationality,
                etNote,
                etPassportId,
                etPersonId,
                etPhone,
                etSocial,
                etStreet,
                etZip);
    }

    /**
     * Declared to return a binding although it always throws, so each check in bind can end with a
     * return statement. The message uses the resource name of the ID rather than its integer
     * value, which makes the absent view easy to find in the layout.
     */
    private static FragmentSignatureBinding missing(View root, int id) {
        String name = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
