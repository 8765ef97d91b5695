/*
 * Holds references to the views of the item_message_incoming layout: a LinearLayout root
 * containing two LinearLayouts, bubble and attachmentsContainer, and the TextViews tvName and
 * tvText. Instances come from inflate, which builds the layout and hands its root to bind, or from
 * calling bind on an existing view. bind resolves the four IDs in a fixed order and throws on the
 * first one it cannot find, so every field of a returned binding is set.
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

public final class ItemMessageIncomingBinding implements ViewBinding {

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
     * The constructor takes attachmentsContainer before bubble, unlike the field order, and bind
     * passes its arguments in this constructor order. Since both are LinearLayouts, swapping them
     * would compile and silently exchange the two fields.
     */
    private ItemMessageIncomingBinding(@NonNull LinearLayout rootView,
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
    public static ItemMessageIncomingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageIncomingBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The inflater is told not to attach, so it returns the new item root rather than the
        // parent. The parent, if given, only supplies layout parameters, and attachToParent true
        // needs it to be non-null.
        View root = inflater.inflate(R.layout.item_message_incoming, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMessageIncomingBinding bind(@NonNull View view) {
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
        // The root is cast to LinearLayout only after all four children are found, so a wrong root
        // type surfaces here as ClassCastException.
        return new ItemMessageIncomingBinding((LinearLayout) view, attachments, bubble, tvName, tvText);
    }

    @NonNull
    private static ItemMessageIncomingBinding missing(@NonNull View root, int id) {
        String resName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resName);
    }
}
