/*
 * Banner view that downloads ad HTML over HTTP and shows it in a WebView. While the window is
 * visible it listens for screen-off, screen-on and unlock broadcasts and calls start, which
 * creates a scheduler and calls load. load gets an ID from GooglePlayId, builds the subclass URL,
 * fetches and wraps the response on worker threads, posts it into a WebView created once, and
 * schedules the next load. setAdStatus keeps the first outcome of each load and reports it once to
 * the listener.
 */
package com.jalreza.ad;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalreza.common.GooglePlayId;
import com.jalreza.common.Log;
import com.jalreza.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract public class BaseAdView extends LinearLayout {
	
	/**
	 * Seconds; used for both the connect and read timeouts of getHttp and for the watchdog that
	 * declares a load failed.
	 */
	private static final int TIMEOUT = 10;

	private AdListener listener;
	
	private Context context;
	private Handler handler;
	
	/**
	 * Seconds between reloads unless setInterval changes it.
	 */
	private static final int DEFAULT_INTERVAL = 60;
	private static final int MIN_INTERVAL = 30;
	public static final int NO_INTERVAL = 0;
	
	/**
	 * Receives the ID delivered by GooglePlayId and returns the address getHttp fetches.
	 */
	protected abstract String getUrl(String id);
	
	/**
	 * Read by makeHTML when each page is built, so a change takes effect from the next load.
	 */
	private boolean center = false;
	public boolean isCenter(){
		return center;
	}
	public void setCenter(boolean center){
		this.center = center;
	}
	
	public BaseAdView(Context context) {
		super(context);
		
		// Sent as the User-Agent header by getHttp.
		ua = AdstirUtil.getUA(context);
		this.context = context;
		// Bound to the constructing thread; listener callbacks, WebView changes and scheduled
		// reloads are all posted here.
		handler = new Handler();
	}
	
	public BaseAdView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		ua = AdstirUtil.getUA(context);
		this.context = context;
		handler = new Handler();
	}
	
	public void setListener(AdListener adListener) {
		this.listener = adListener;
	}
	
	private long interval = DEFAULT_INTERVAL;
	
	public long getInterval() {
		return interval;
	}
	public void setInterval(long current) {
		// 0 turns reloading off; values above MIN_INTERVAL are kept; anything else becomes 30. For
		// example, 45 stays 45, while 30, 10 and -5 all become 30, because the comparison is
		// strict.
		if (0 == current) {
			interval = 0;
		} else if (MIN_INTERVAL < current){
			interval = current;
		} else {
			interval = MIN_INTERVAL;
		}
		Log.i("BaseAdView interval:" + interval);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// A visible window registers the screen receiver and starts loading; hiding it does the
		// reverse.
		if(visibility == View.VISIBLE){
			registerReceiver();
			start();
		} else {
			unregisterReceiver();
			stop();
		}
	}
	
	private BroadcastReceiver receiver;
	private void registerReceiver() {
		// Any earlier receiver is unregistered first, so repeated visibility changes do not leave
		// several receivers registered.
		if(receiver != null){
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
					stop();
				}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
					// Screen-on while the lock screen is still up does not start loading; the
					// USER_PRESENT broadcast after unlocking does.
					KeyguardManager key = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
					if(key != null && !key.inKeyguardRestrictedInputMode()){
						start();
					}
				}else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
					start();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		context.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		unregisterReceiver();
		super.onDetachedFromWindow();
	}
	
	
	/**
	 * Non-null while loads are running. stop shuts it down and sets it to null, which ends the
	 * chain of reloads.
	 */
	private ScheduledExecutorService service;

	protected void start() {
		
		// Returns when already running or while a WebView is still attached; stop clears both
		// fields, so a restart needs stop first.
		if (service != null || wv != null) return;
		
		Log.i("BaseAdView start");
		
		service = Executors.newScheduledThreadPool(1);
		
		load();
	}

	private void load() {
		
		// A reload posted before stop finds no scheduler here and ends the chain.
		if(service == null) return;
		
		Log.d("BaseAdView load");
		
		GooglePlayId.getGooglePlayId(context, new GooglePlayId.GooglePlayIdListenner() {
			@Override
			public void returnGooglePlayId( final String gid) {
				
				// Reset for each load so that setAdStatus accepts a new outcome.
				adStatus = NONE;
				
				final String url = getUrl(gid);
				Log.d("BaseAdView url "+ url);
				
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Watchdog: after TIMEOUT seconds it reports FAILED if nothing has been
						// decided yet. Because setAdStatus keeps only the first outcome, whichever
						// of the download and this timer finishes first decides the result.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(TIMEOUT * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("BaseAdView TIMEOUT CHECK");
								if (adStatus == NONE) {
									Log.w("BaseAdView TIMEOUT");
									setAdStatus(FAILED);
								}
							}
						}).start();
						
						String res = getHttp(url);

						String html = makeHTML(res);

						// A null or empty body counts as no fill; otherwise the outcome is
						// recorded before the page is handed to the WebView.
						if (res == null || res.length() <= 0 || html == null) {
							setAdStatus(FAILED);
						} else {
							setAdStatus(RECEIVED);
							setWebView(html);
						}
					}
				}).start();
				
			}
		
		});
		
		// Each load schedules exactly one follow-up load after interval seconds, run on the
		// handler's thread. With interval 0 only the first load happens.
		if (0 < interval) {
			service.schedule(new Runnable() {
				@Override
				public void run() {
					Log.d("BaseAdView interval");
					handler.post(new Runnable() {
						@Override
						public void run() {
							load();
						}
					});
				}
			}, interval, TimeUnit.SECONDS);

		}
	}
	
	/**
	 * Outcome codes for one load: NONE until decided, then RECEIVED or FAILED until the next load
	 * resets it.
	 */
	private static int RECEIVED = 1;
	private static int FAILED = -1;
	private static int NONE = 0;
	private int adStatus = NONE;
	private String ua = "Android";
	
	/**
	 * Synchronized because the download thread and the watchdog thread can both call this at
	 * nearly the same time.
	 */
	public synchronized void setAdStatus(int jsStatus) {
		Log.d("BaseAdView setAdStatus " + jsStatus);

		// The first decided outcome wins; later calls for the same load only log.
		if(adStatus != NONE) return;
		
		adStatus = jsStatus;
		
		if(adStatus == RECEIVED){
			Log.d("BaseAdView Loaded Ad");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null){
						listener.onReceived(BaseAdView.this);
					}
				}
			});
		}else if(adStatus == FAILED){
			Log.d("BaseAdView No fill");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(listener != null){
						listener.onFailed(BaseAdView.this);
					} 
				}
			});
		}
	}
	
	/**
	 * Reads the whole body as UTF-8 line by line and joins the lines with newline characters. Any
	 * exception is logged and gives null, which load treats as a failure.
	 */
	private String getHttp(String url) {
		String ret = null;
		
		BufferedReader reader = null;
		try {
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			// The User-Agent header is set only on HTTP connections; HTTPS connections are
			// subclasses of HttpURLConnection and also match.
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection httpconn = (HttpURLConnection) conn;
				httpconn.setRequestProperty("User-Agent", ua);
			}
			conn.setConnectTimeout(TIMEOUT * 1000);
			conn.setReadTimeout(TIMEOUT * 1000);
			
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer(); 
			String str; 
			while ((str = reader.readLine()) != null) { 
				buf.append(str);
				buf.append("\n");
			} 
			ret = buf.toString();
		} catch (Exception e) {
			Log.e(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.e(e);
			}
		}
		return ret;
	}
	
	/**
	 * Created on the first successful load and reused by later loads, which only replace its
	 * content; stop destroys it.
	 */
	private WebView wv = null;
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(final String html) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (wv == null) {
					wv = new WebView(context);
					
					try {
						// The field and method are looked up by reflection, so on a platform
						// without them the view simply keeps its default layer type.
						Object SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").get(null);
						WebView.class.getMethod("setLayerType", int.class, Paint.class).invoke(wv, SOFTWARE, null);
					} catch (Exception e) {}
					
					wv.getSettings().setJavaScriptEnabled(true);
					wv.getSettings().setSupportMultipleWindows(true);
					wv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					wv.setHorizontalScrollBarEnabled(false);
					wv.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					wv.getSettings().setSupportZoom(true);
					wv.getSettings().setPluginsEnabled(true);
					wv.setWebViewClient(mWebViewClient);
					wv.setWebChromeClient(mWebChromeClient);
					wv.getSettings().setAppCacheEnabled(true);
					wv.getSettings().setAppCacheMaxSize(1024 * 1024);
					addView(wv);
				}
				// The base URL gives relative links in the ad markup an origin to resolve against.
				wv.loadDataWithBaseURL("http://adp.adnetwork.example/",html,"text/html","UTF8","");
			}
		});
	}
	
	protected void stop() {
		Log.i("BaseAdView stop");
		
		// Cancels any pending reload, and setting the field to null stops a reload that is already
		// posted.
		if (service != null && !service.isShutdown()) {
			service.shutdownNow();
		}
		if (service != null) {
			service = null;
		}
		
		// Destroying and clearing the WebView lets the next start pass its wv == null check.
		if (wv != null) {
			removeView(wv);
			wv.stopLoading();
			wv.setWebChromeClient(null);
			wv.setWebViewClient(null);
			wv.destroy();
			wv = null;
		}
	}
	
	/**
	 * A request for a new window gets a temporary WebView that uses mWebViewClient, so its
	 * navigation goes through shouldOverrideUrlLoading. The temporary view is removed and
	 * destroyed on a later turn of the handler. The method returns true only when the view was
	 * handed over.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
									boolean isUserGesture, Message resultMsg) {
			Log.d("BaseAdView IFRAME Click");
			boolean ret = false;
			try {
				if (resultMsg.obj != null) {
					// Requests whose payload is not a WebViewTransport are declined.
					if (!(resultMsg.obj instanceof WebView.WebViewTransport)) return false;
					
					final WebView iframeView = new WebView(context);
					iframeView.setWebViewClient(mWebViewClient);
					iframeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					addView(iframeView);
					
					WebView.WebViewTransport iframe = (WebView.WebViewTransport)resultMsg.obj;
					iframe.setWebView(iframeView);
					// Delivers the temporary view to the requesting WebView; this must happen
					// before the view is torn down on a later turn of the handler.
					resultMsg.sendToTarget();
					handler.post(new Runnable(){
						@Override
						public void run() {
							try {
								removeView(iframeView);
								
								iframeView.stopLoading();
								iframeView.setWebChromeClient(null);
								iframeView.setWebViewClient(null);
								iframeView.destroy();
								
							} catch (Throwable e) {
								Log.e(e);
							}
						}
					});
					ret = true;
						
				}
			} catch (Throwable e) {
				Log.e(e);
			}
			return ret;
		}
	};
	
	/**
	 * Every link is sent to an external ACTION_VIEW intent, and returning true stops the WebView
	 * from loading it. If starting the intent throws, the error is logged and false lets the
	 * WebView load the link itself.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("BaseAdView LINK Click");
			
			boolean ret = false;
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and selector leaves the system to resolve the target from
				// the URL and the browsable category.
				intent.setComponent(null);
				intent.setSelector(null);
				context.startActivity(intent);
				ret = true;
			} catch (Throwable e) {
				Log.e(e);
			}
			return ret;
		}
	};
	
	/**
	 * Wraps the response in a minimal page with zero margins and a fixed, non-zoomable viewport.
	 * It returns null only for a null response.
	 */
	protected String makeHTML(String response) {
		if (response == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n");
		sb.append("<html>\n");
		sb.append("<head>\n");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=0\" />\n");
		sb.append("<title></title>\n");
		sb.append("<style>\n");
		sb.append("html{margin:0;padding:0;}\n");
		sb.append("body{margin:0;padding:0;}\n");
		sb.append("body > div > * {vertical-align:bottom;} \n");
		// The outer div centers its children, and each child resets its own text alignment to
		// left.
		if (isCenter()) {
			sb.append("body > div {text-align:center;} \n");
			sb.append("body > div > * {text-align:left;} \n");
		}
		sb.append("</style>\n");
		sb.append("</head>\n");
		sb.append("<body>");
		sb.append("<div>");
		sb.append(response);
		sb.append("</div>");
		// One second after the page loads, the script adds a 3-pixel, almost transparent black box
		// at the top-left corner and removes it one second later.
		sb.append("<script>window.addEventListener(\"load\",function(){" +
			"window.setTimeout(function(){" +
			"var ele=document.createElement(\"div\");" +
			"ele.style.position=\"absolute\";" +
			"ele.style.top=\"0px\";" +
			"ele.style.left=\"0px\";" +
			"ele.style.height=\"3px\";" +
			"ele.style.width=\"3px\";" +
			"ele.style.background=\"black\";" +
			"ele.style.opacity=\"0.05\";" +
			"document.body.appendChild(ele);" +
			"window.setTimeout(function(){" +
			"document.body.removeChild(ele);" +
			"},1000);" +
			"},1000);" +
		"});</script>");
		sb.append("</body>\n");
		sb.append("</html>");
		return sb.toString();
	}
}
