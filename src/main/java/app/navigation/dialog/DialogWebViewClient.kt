/*
 * Watches page loads in a WebDialog and hands certain URLs off: when a page starting with "intent"
 * or "market" finishes, the dialog closes and either resultCallback gets platformAppId or the app
 * store opens for it; an accounts.google.com page closes the dialog and is reopened through
 * UrlOpener.
 */
package app.navigation.dialog

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import app.navigation.UrlOpener

class DialogWebViewClient(private val dialog: WebDialog): WebViewClient() {

	override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
		Log.w(WebDialog.TAG, "webView: onReceivedHttpError: $errorResponse")

	}

	override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
		Log.v(WebDialog.TAG, "webView: on page started")
	}

	override fun onPageFinished(view: WebView, url: String) {
		Log.v(WebDialog.TAG, "webView: on page finished: $url")

		when {

			// Branches are tested in order, so a URL matching both goes to the store branch.
			url.startsWith("intent") || url.startsWith("market") -> {
				dialog.dismiss()
				val callback = dialog.resultCallback
				// A set resultCallback replaces opening the store.
				if (callback == null) {
					UrlOpener.openAppStore(dialog.activity, dialog.platformAppId)
				} else {
					callback.accept(dialog.platformAppId)
				}
			}

			url.contains("accounts.google.com") -> {
				// Google sign-in pages are opened outside of the dialog
				dialog.dismiss()
				UrlOpener.openUrl(dialog.activity, url)
			}
		}
	}
}
