/*
 * Shows one image from a URL full-screen in a dialog, and any tap on it closes the dialog. The
 * companion's show stores the URL in the arguments bundle under "url". onCreateView reads it back
 * and has Coil load it asynchronously into an ImageView that fills the screen.
 */
package com.talderia.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import coil.Coil
import coil.request.ImageRequest

class FullscreenImageDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val img = ImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dismiss() }
        }
        // A missing "url" entry yields an empty string instead of null.
        val url = requireArguments().getString("url").orEmpty()
        val loader = Coil.imageLoader(img.context)
        val request = ImageRequest.Builder(img.context).data(url).target(img).build()
        loader.enqueue(request)
        return img
    }

    companion object {
        fun show(fm: FragmentManager, url: String) {
            val f = FullscreenImageDialogFragment()
            // Passing the URL through arguments rather than a constructor parameter lets the
            // framework restore it when it recreates the fragment.
            f.arguments = Bundle().apply { putString("url", url) }
            f.show(fm, "fullscreen_image")
        }
    }
}
