/*
 * Shows a web page inside a WebView, taking its address from a static field of
 * AndroidRadioActivity when the screen is created. A back control closes the screen, and a refresh
 * control reloads the same address. The loading bar is shown at the start of each load and hidden
 * once the page reports full progress.
 */
package misadex.radio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class pozdrowienia extends Activity implements View.OnClickListener {
	private WebView myWebView;
	private String adresurl;
	private ProgressBar progressbar2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pozdro);
		
		View wstecz = findViewById(R.id.wsrecz);
		wstecz.setOnClickListener(this);
		View odswierz = findViewById(R.id.odswierz);
		odswierz.setOnClickListener(this);
		
		//loading bar
		progressbar2 = (ProgressBar) findViewById(R.id.loadingbar);
		
		
		myWebView = (WebView) findViewById(R.id.pozdro_box);
		
		//wskazanie strony
		
		progressbar2.setVisibility(View.VISIBLE);
		// The address is read only once here, so a later change to the static field does not
		// affect refresh, which reuses this stored value.
		adresurl = AndroidRadioActivity.adres_wczytywania;
		myWebView.loadUrl(adresurl.toString());
		  
		//ustawienia wyświetlania witryny
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		myWebView.setScrollbarFadingEnabled(true);
		// Together with the wide view port and overview mode, a scale of 1 opens the page zoomed
		// out to fit the screen.
		myWebView.setInitialScale(1);
		myWebView.getSettings().setPluginsEnabled(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.setWebChromeClient(new WebChromeClient() {
		   @Override
		   public void onProgressChanged(WebView view, int progress) {
			   // The bar is hidden only when progress reaches exactly 100; refresh makes it
			   // visible again.
			   if (progress == 100) {
				   progressbar2.setVisibility(View.INVISIBLE);
			   }
		   }
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			//cofnij z pozdro
			case R.id.wsrecz:
				finish();
			break;

			//odswiezenie strony pozdrowien
			case R.id.odswierz:
				progressbar2.setVisibility(View.VISIBLE);
				// Reloads the address stored in onCreate, which is not necessarily the page
				// currently shown.
				myWebView.loadUrl(adresurl);
			break;
		}
	}
}
