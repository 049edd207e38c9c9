/*
 * Stand-in for the device's browser engine in WebViews that log in to the portal's web pages:
 * Robolectric's WebView fetches nothing, so a form posted to the portal's login page lands where
 * that page sends a user it accepts, its main page (mbmain.jsp), and the WebViewClient hears so.
 */
package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class Browser extends ShadowWebView {

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// postData is ignored here, unlike Android's WebView, which sends it as the POST body.
		loadUrl(url);
		String landing = url.substring(0, url.lastIndexOf('/') + 1) + "mbmain.jsp";
		getWebViewClient().onPageFinished((WebView) realView, landing);
	}
}
