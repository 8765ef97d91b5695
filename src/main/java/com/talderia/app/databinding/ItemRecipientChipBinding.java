/*
 * Holds the single TextView tvRecipient of the item_recipient_chip layout under a LinearLayout
 * root. inflate builds the layout and passes the root to bind. bind looks up tvRecipient and
 * either returns a binding with it set or throws naming the missing ID.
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

public final class ItemRecipientChipBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvRecipient;

    private ItemRecipientChipBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRecipient) {
        this.rootView = rootView;
        this.tvRecipient = tvRecipient;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRecipientChipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecipientChipBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Attaching is left to the next step so that the inflater returns the chip itself. A true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.item_recipient_chip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecipientChipBinding bind(@NonNull View rootView) {
        int id = R.id.tvRecipient;
        TextView tvRecipient = ViewBindings.findChildViewById(rootView, id);
        // With only one lookup, the failure is thrown inline instead of through a separate helper.
        // The message still names the resource rather than its integer value.
        if (tvRecipient == null) {
            String resName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resName);
        }
        // The LinearLayout cast runs only once tvRecipient is found.
        return new ItemRecipientChipBinding((LinearLayout) rootView, tvRecipient);
    }
}
