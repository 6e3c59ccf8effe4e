// Stand-in for the FinestWebView library (not served): Builder.show(url) opens the url in a plain
// WebView activity with the given status bar colour.
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView

class FinestWebView : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = intent.getIntExtra(STATUS_BAR_COLOR, window.statusBarColor)
        // A bare WebView with no toolbar, while FinestWebView wraps the page in its own toolbar
        // screen.
        setContentView(WebView(this).apply { loadUrl(intent.dataString!!) })
    }

    class Builder(private val activity: Activity) {
        private var statusBarColor: Int? = null

        fun statusBarColor(color: Int) = apply { statusBarColor = color }

        fun show(url: String) {
            val intent = Intent(activity, FinestWebView::class.java).setData(Uri.parse(url))
            statusBarColor?.let { intent.putExtra(STATUS_BAR_COLOR, it) }
            activity.startActivity(intent)
        }
    }

    private companion object {
        const val STATUS_BAR_COLOR = "statusBarColor"
    }
}
