// Stand-in for androidx.databinding:viewbinding, which no registry here serves: the one member that
// the checked-in databinding/ classes implement.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout, with that layout's root. */
public interface ViewBinding {
    View getRoot();
}
