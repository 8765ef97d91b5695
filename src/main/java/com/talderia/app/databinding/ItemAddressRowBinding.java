/*
 * Holds references to the two TextViews of the item_address_row layout under a LinearLayout root.
 * A binding is built for a row either through inflate or by calling bind on an existing view. bind
 * checks tvEmail first and then tvName, and throws naming the first ID that is absent, so a
 * returned binding has both fields set.
 */
package com.talderia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talderia.app.R;

public final class ItemAddressRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvEmail;
    @NonNull
    public final TextView tvName;

    private ItemAddressRowBinding(@NonNull LinearLayout rootView,
                                 @NonNull TextView tvEmail,
                                 @NonNull TextView tvName) {
        this.rootView = rootView;
        this.tvEmail = tvEmail;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAddressRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the parent must be non-null, because addView is called on it.
     * The inflater itself is always told not to attach, so it returns the new row rather than the
     * parent, and bind receives the row.
     */
    @NonNull
    public static ItemAddressRowBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_address_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAddressRowBinding bind(@NonNull View rootView) {
        int id = R.id.tvEmail;
        TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
        if (tvEmail == null) {
            return missing(rootView, id);
        }

        id = R.id.tvName;
        TextView tvName = ViewBindings.findChildViewById(rootView, id);
        if (tvName == null) {
            return missing(rootView, id);
        }

        // The root must be a LinearLayout; this cast runs only after both lookups have passed.
        return new ItemAddressRowBinding((LinearLayout) rootView, tvEmail, tvName);
    }

    @NonNull
    private static ItemAddressRowBinding missing(@NonNull View root, int id) {
        String name = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + name);
    }
}
