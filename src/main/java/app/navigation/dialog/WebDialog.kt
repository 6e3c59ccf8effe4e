/*
 * Shows a URL in a non-cancelable dialog holding a WebView, a title view and a close button, all
 * bound in onCreate. onCreate runs on the first show(), so until then the view fields are null and
 * setTitle only stores the text for onCreate to copy into titleView. DialogWebViewClient reads
 * activity, platformAppId and resultCallback and may dismiss the dialog, and every dismissal
 * reaches dismissCallback.
 */
package app.navigation.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.TextView

import app.callback.Callback
import app.callback.Consumer
import android.content.DialogInterface

import com.belvania.andi.R

@SuppressLint("SetJavaScriptEnabled")
class WebDialog(val activity: Activity, val platformAppId: String, title: CharSequence?, private val url: String): Dialog(activity), DialogInterface {


	companion object {
		@JvmField
		val TAG: String = WebDialog::class.java.simpleName
	}

	var webView: WebView? = null
	var closeButton: View? = null
	private var title: CharSequence? = title
	var titleView: TextView? = null
	var dismissCallback: Consumer<DialogInterface>? = null
	var resultCallback: Callback<String>? = null

	override fun setTitle(title: Int) {
		val s = context.getString(title)
		this.title = s
		titleView?.text = s
	}

	override fun setTitle(title: CharSequence?) {
		this.title = title
		titleView?.text = title
	}

	fun present(): WebDialog {
		show()
		return this
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// Goes back through the WebView history while it has entries, otherwise closes. Because
		// setCancelable(false) is set, super.onBackPressed() does not cancel the dialog.
		if (webView?.canGoBack() == true) webView!!.goBack() else dismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setCancelable(false)
		requestWindowFeature(Window.FEATURE_NO_TITLE)  // always disable title on Dialog
		setContentView(R.layout.dialog_webview)
		titleView = findViewById(R.id.txtTitle)
		titleView!!.text = title
		webView = findViewById(R.id.webView)
		closeButton = findViewById(R.id.btnClose)
		closeButton!!.setOnClickListener { dismiss() }

		// Set WebView client
		webView!!.webViewClient = DialogWebViewClient(this)

		// configure current
		with(webView!!.settings) {
			javaScriptEnabled = true
			@Suppress("DEPRECATION")
			setSupportZoom(true)
			@Suppress("DEPRECATION")
			builtInZoomControls = true
			@Suppress("DEPRECATION")
			displayZoomControls = true
			@Suppress("DEPRECATION")
			domStorageEnabled = true
			loadsImagesAutomatically = true
			@Suppress("DEPRECATION")
			setAppCacheMaxSize(0)
			allowFileAccess = false
			@Suppress("DEPRECATION")
			setAppCacheEnabled(false)
		}

		// This url is displayed in the dialog
		webView!!.loadUrl(url)

		// The width is 95% of the screen, e.g. 1080 px gives 1026 px, and the height wraps the
		// content.
		window!!.setLayout((context.resources.displayMetrics.widthPixels * 0.95).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
		// dismissCallback is read at dismiss time, so it can be set after present().
		setOnDismissListener { dismissCallback?.accept(this) }
	}

}
