/*
 * Holds references to the views of the item_message_outgoing layout, which has the same shape as
 * ItemMessageIncomingBinding: a LinearLayout root, the LinearLayouts bubble and
 * attachmentsContainer, and the TextViews tvName and tvText. inflate builds the layout and
 * forwards its root to bind, and bind may also be called on a view built elsewhere. Lookups run in
 * the order attachmentsContainer, bubble, tvName, tvText, and the first one missing ends bind with
 * an exception, so a returned binding never holds a null field.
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

public final class ItemMessageOutgoingBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout bubble;
    @NonNull
    public final LinearLayout attachmentsContainer;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvText;

    /**
     * The parameter order puts attachmentsContainer ahead of bubble, and the call in bind follows
     * it. Because both are LinearLayouts, the compiler would not catch the two being swapped.
     */
    private ItemMessageOutgoingBinding(@NonNull LinearLayout rootView,
                                @NonNull LinearLayout attachmentsContainer,
                                @NonNull LinearLayout bubble,
                                @NonNull TextView tvName,
                                @NonNull TextView tvText) {
        this.rootView = rootView;
        this.attachmentsContainer = attachmentsContainer;
        this.bubble = bubble;
        this.tvName = tvName;
        this.tvText = tvText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageOutgoingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageOutgoingBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Not attaching here keeps the return value the item root instead of the parent; with
        // attachToParent true, a null parent fails at addView.
        View root = inflater.inflate(R.layout.item_message_outgoing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageOutgoingBinding bind(@NonNull View view) {
        int id = R.id.attachmentsContainer;
        LinearLayout attachments = ViewBindings.findChildViewById(view, id);
        if (attachments == null) {
            return missing(view, id);
        }
        id = R.id.bubble;
        LinearLayout bubble = ViewBindings.findChildViewById(view, id);
        if (bubble == null) {
            return missing(view, id);
        }
        id = R.id.tvName;
        TextView tvName = ViewBindings.findChildViewById(view, id);
        if (tvName == null) {
            return missing(view, id);
        }
        id = R.id.tvText;
        TextView tvText = ViewBindings.findChildViewById(view, id);
        if (tvText == null) {
            return missing(view, id);
        }
        return new ItemMessageOutgoingBinding((LinearLayout) view, attachments, bubble, tvName, tvText);
    }

    /**
     * Always throws and never returns; the return type only lets bind write return missing(...).
     * The message carries the resource name of the ID, not its integer, for example the name of
     * attachmentsContainer if the layout lacks it.
     */
    @NonNull
    private static ItemMessageOutgoingBinding missing(@NonNull View root, int id) {
        String resName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resName);
    }
}
