/*
 * Shows one module's web content inside a fragment, either by loading a remote address or by
 * rendering stored HTML against a fixed base URL. onCreate looks up the Web and Module records by
 * the "ModuleId" argument. onViewCreated then configures the WebView, attaches a chrome client, a
 * view client, a download listener and a JavaScript bridge, and either loads the content or
 * restores saved state. AppWebViewClient intercepts navigation and sends custom schemes, media,
 * downloads and outside links to other activities. The pageDone and redirected flags it keeps
 * decide which menu items onPrepareOptionsMenu shows, and file-upload callbacks parked by
 * AppChromeClient are completed in onActivityResult under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.all.sure.odds.daily.tips.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Web;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.MimeTypeUtil;
import com.wellaren.util.UriPathUtil;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * The lifecycle order matters here: onCreate must fill web and module before onViewCreated and the
 * menu callbacks read them, and the nested client classes share this fragment's fields rather than
 * keeping their own state.
 */
public final class WebFragment extends Fragment {
    private ApplicationContext appContext;
    
    /**
     * Bundle.getLong yields 0 when the "ModuleId" argument is absent, and that 0 is then used for
     * both repository lookups.
     */
    private Long moduleId;
    /**
     * When its type is "Link", getData() is treated as an address and loaded with loadUrl; for any
     * other type it is treated as HTML markup and rendered with loadDataWithBaseURL.
     */
    private Web web;
    private com.wellaren.data.Module module;
    /**
     * Null until onViewCreated assigns it, which is why onPause, onResume and onPrepareOptionsMenu
     * test it before use.
     */
    private WebView webView;

    // last url handled, so that a repeated load of it is ignored
    private String lastUrl;

    private ProgressBar progressBar;
    /**
     * Set false as soon as a navigation starts, either in shouldOverrideUrlLoading or in
     * onPageStarted, and set true again only by a non-redirected onPageFinished. It starts true so
     * the menu offers refresh rather than cancel before the first load.
     */
    boolean pageDone = true;
    /**
     * Set when a new URL is intercepted while the previous page is still loading, and cleared by
     * the next onPageFinished; while it is set the menu shows cancel instead of refresh.
     */
    boolean redirected = false;

    /**
     * Filled by the openFileChooser overloads, which deliver a single Uri.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Filled by onShowFileChooser, which delivers a Uri array; onActivityResult completes
     * whichever of the two callbacks is set and then clears both.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * True once onReceivedError has replaced the content with the built-in error page, so refresh
     * rebuilds the module content instead of reloading the error page.
     */
    private boolean errorShown;
    private String baseUrl = "http://wellaren_base";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application object to be an ApplicationContext, which supplies the
        // repository, preferences, file and media managers used throughout.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        // Both lookups use the same id, and later code dereferences web and module without null
        // checks, so the repository is expected to hold both records for this id.
        web = appContext.dataRepository.getWebByModuleId(moduleId);
        module = appContext.dataRepository.getModuleById(moduleId);

        // get the action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Starts with the app name; onReceivedTitle replaces it once a page reports a non-empty
        // title.
        actionBar.setTitle(R.string.app_name);

        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root is not attached here; the fragment manager
        // attaches the returned view to container.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The whole setup runs in one try block: if any step throws (for example a missing
        // record), the error is logged and setup stops at that point, leaving the view only partly
        // configured.
        try {
	        this.progressBar = (ProgressBar)view.findViewById(R.id.web_progress);
	        // WebChromeClient reports progress from 0 to 100, so this maximum lets the value be
	        // passed straight through.
	        this.progressBar.setMax(100);
	        this.webView = (WebView)view.findViewById(R.id.web);
	        // DOM storage is only switched on from API 7, where the setting exists.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
	            webView.getSettings().setDomStorageEnabled(true);
	        // Form entries and passwords are not stored by the WebView.
	        webView.getSettings().setSaveFormData(false);
	        webView.getSettings().setSavePassword(false);
			webView.getSettings().setJavaScriptEnabled(true);
			// Together with setSupportMultipleWindows(false), this keeps pages inside this single
			// view instead of letting scripts open new windows.
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			// The user agent comes from the application object, so every page load reports the
			// same agent string.
			webView.getSettings().setUserAgentString(appContext.userAgent);
	        webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
	        webView.getSettings().setGeolocationEnabled(false);
	
	        // setDisplayZoomControls exists only from API 11, hence the version guard.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            webView.getSettings().setDisplayZoomControls(false);
	        webView.getSettings().setUseWideViewPort(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
			// The chrome client needs the activity in order to reach the application context; it
			// drives the progress bar, the title and the file choosers.
			webView.setWebChromeClient(new AppChromeClient((AppCompatActivity) getActivity()));
			webView.setWebViewClient(new AppWebViewClient());
	
			webView.setFocusableInTouchMode(true);
	        webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);
			
			// Focus is requested on touch down and up so that form fields in the page can receive
			// the keyboard. The listener returns false so the WebView still handles the touch
			// itself.
			webView.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    case MotionEvent.ACTION_UP:
	                        if (!v.hasFocus()) {
	                            v.requestFocus();
	                        }
	                        break;
	                }
	                return false;
	            }
	        });
			
			// Handles links the WebView reports as downloads rather than as pages to display.
			webView.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimeType, long  contentLength) { 
				    // DownloadManager arrived in API 9, so older devices hand the URL to another
				    // app through ACTION_VIEW instead.
				    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				    {
				        Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				        downloadIntent.setData(Uri.parse(url));
	                    WebFragment.this.startActivity(downloadIntent);
	                    return;
				    }
				    // If storage permission is missing, it is requested with code 123 and this
				    // download is not queued; the user has to start it again after granting.
				    String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	                if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
	                    EasyPermissions.requestPermissions(getActivity(), 123, perms);
	                } else {
	                    appContext.fileManager.createDownloadFolder();
                        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            			final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            			// The file name is derived by fileManager from the URL and MIME type, and
            			// the same name serves as the destination file and the notification title.
            			String file = appContext.fileManager.getDownloadFileName(null,  url,  mimeType);
            			request.setDestinationUri(appContext.fileManager.getDownloadUri(file));
            			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            			else
            				request.setShowRunningNotification(true);
            			// The wifi-only preference limits the download to wifi; otherwise mobile
            			// data is allowed too, but roaming is refused in both cases.
            			if (appContext.preferences.isDownloadOverWifiOnly())
            			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            			else
            			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            			request.setAllowedOverRoaming(false);
            			request.setTitle(file);
            			request.setDescription(url);
            			request.setMimeType(mimeType);
            			dm.enqueue(request);
            			Toast.makeText(appContext, getString(R.string.downloading) + ": " + file, Toast.LENGTH_LONG).show();
	                }
				}
			});
			
			// Exposes JsBridge to page scripts as the global object "WellaRen"; on API 17 and
			// later only its @JavascriptInterface methods can be called.
			webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");
	
	        // Cookie setup has its own try block, so a failure here is logged while content
	        // loading below still proceeds.
	        try {
	            CookieSyncManager.createInstance(getActivity());
	            CookieManager cookieManager = CookieManager.getInstance();
	            // Third-party cookies are off by default from Lollipop, so they are enabled
	            // explicitly for this view.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	            	cookieManager.setAcceptThirdPartyCookies(webView, true);
	            CookieSyncManager.getInstance().sync();
	        }
	        catch(Exception ex) {
	            ErrorLogger.log(ex);
	        }
	        
	        // Restore Statet
	        if (savedInstanceState != null)
	        	webView.restoreState(savedInstanceState);
	        else
	        {
	        	// "Link" content is loaded as a remote URL with an Accept-Language header from
	        	// LocaleHelper. Other content is rendered as HTML against baseUrl with an empty
	        	// history URL.
	        	if (web.getType().equals("Link")) {
					Map<String, String> customHeaders = new HashMap<String, String>();
					customHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
					webView.loadUrl(web.getData(), customHeaders);
				} else
	        		webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
	        	// A fresh load means no error page is showing.
	        	errorShown = false;
	        }
	        
	        // Tracking runs every time the view is created, including after a state restore.
	        appContext.moduleTracker.trackModule(module.getGuid());
        } catch (Exception e) {
        	ErrorLogger.log(e);
        }
    }

    
    /**
     * Pauses WebView processing while the fragment is not in the foreground.
     */
    @Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    		webView.onPause();
	    	else
	    	{
	    		try
	    		{
	    			// Before API 11 WebView.onPause was not public, so it is called through
	    			// reflection; any failure is only printed.
	    			Class.forName("android.webkit.WebView").getMethod("onPause", (Class<?>[])null).invoke(webView, (Object[])null);
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
		}
	}


	@Override
	public void onResume() {
		// Clearing lastUrl lets a link that opened another activity be tapped again after
		// returning, instead of being swallowed by the repeat check.
		lastUrl = null;
		
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    		webView.onResume();
	    	else
	    	{
	    		try
	    		{
	    			// Mirrors the reflective pause call for devices before API 11.
	    			Class.forName("android.webkit.WebView").getMethod("onResume", (Class<?>[])null).invoke(webView, (Object[])null);
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
		}
		
		// The cast requires this fragment to be hosted by MainActivity; any other host would throw
		// a ClassCastException here.
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
   		actionBar.setDisplayHomeAsUpEnabled(true);
   		actionBar.setHomeButtonEnabled(true);
		
		super.onResume();
	}
	

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


    /* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each handled item invalidates the menu so that onPrepareOptionsMenu recomputes which
	    // navigation items are visible.
	    int id = item.getItemId();
        switch (id) {
    	case R.id.menu_refresh:
            // While the error page is showing, webView.reload() would only reload that page, so
            // the module content is rebuilt from web instead.
            if (errorShown)
            {
                if (web.getType().equals("Link")) {
                    Map<String, String> customHeaders = new HashMap<String, String>();
                    customHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), customHeaders);
                } else
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                errorShown = false;
            }
            else
            {
	            // For a link, reload refreshes whatever page the view has navigated to. For HTML
	            // content, the stored markup is rendered again, which also leaves any page the
	            // user followed from it.
	            if (web.getType().equals("Link"))
	                webView.reload();
	            else
	                webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
            }
            getActivity().supportInvalidateOptionsMenu();
            break;
    	case R.id.menu_backward:
            webView.goBack();
            getActivity().supportInvalidateOptionsMenu();
            break;
    	case R.id.menu_forward:
            webView.goForward();
            getActivity().supportInvalidateOptionsMenu();
            break;
    	case R.id.menu_cancel:
    		webView.stopLoading();
            getActivity().supportInvalidateOptionsMenu();
            break;
        }
        
        return super.onOptionsItemSelected(item);
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the refresh, cancel, back and forward items that onPrepareOptionsMenu then
		// shows or hides.
		inflater.inflate(R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        
        // Back and forward are shown only when the WebView's history allows that step.
        if  (webView != null && webView.canGoBack())
        	menu.findItem(R.id.menu_backward).setVisible(true);
        else
        	menu.findItem(R.id.menu_backward).setVisible(false);
        
        if  (webView != null && webView.canGoForward())
        	menu.findItem(R.id.menu_forward).setVisible(true);
        else
        	menu.findItem(R.id.menu_forward).setVisible(false);

        // Cancel is shown while a page is loading or a redirect is pending; refresh is shown
        // otherwise.
        if (pageDone && !redirected)
        {
        	menu.findItem(R.id.menu_cancel).setVisible(false);
        	menu.findItem(R.id.menu_refresh).setVisible(true);
        }
        else
        {
        	menu.findItem(R.id.menu_cancel).setVisible(true);
        	menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        MenuItem forward = menu.findItem(R.id.menu_forward);
        MenuItem backward = menu.findItem(R.id.menu_backward);
        // Icons follow the theme preference: white or dark-holo icons for the dark theme, black or
        // light-holo icons otherwise.
        if(appContext.preferences.getTheme() == ColorUtil.ThemeType.DARK) {
            refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
            forward.setIcon(R.drawable.holo_dark_navigation_forward);
            backward.setIcon(R.drawable.holo_dark_navigation_back);

        } else {
            refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            cancel.setIcon(R.drawable.holo_light_navigation_cancel);
            forward.setIcon(R.drawable.holo_light_navigation_forward);
            backward.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This check runs last and overrides the earlier refresh choice. For example, while a Link
        // page loads, pageDone is false and refresh is first hidden, then shown again here, so
        // refresh and cancel appear together. Non-Link content never shows refresh.
        if (web.getType().equals("Link"))
            menu.findItem(R.id.menu_refresh).setVisible(true);
        else
            menu.findItem(R.id.menu_refresh).setVisible(false);
		
		super.onPrepareOptionsMenu(menu);
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the WebView's history in the bundle; onViewCreated calls restoreState with it
		// instead of loading the content again.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	// result of the file chooser opened by AppChromeClient
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 1 is the request code used by every chooser launch in AppChromeClient.
		if (requestCode == 1) {
			if (filePathCallback != null) {
				// A cancelled chooser or a missing intent yields null, and passing null to the
				// callback tells the WebView that no file was chosen.
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					// The returned content URI is turned into a file path by UriPathUtil and
					// handed back as a file URI.
					String path = UriPathUtil.getPath(getActivity(), result);
					filePathCallback.onReceiveValue(Uri.fromFile(new File(path)));
				} else {
					filePathCallback.onReceiveValue(null);
				}
			}
			if (filePathCallbacks != null) {
				// Same conversion as above, but wrapped in a one-element array for the newer
				// callback form.
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					String path = UriPathUtil.getPath(getActivity(), result);
					filePathCallbacks.onReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
				} else {
					filePathCallbacks.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared so a later result cannot reach a callback that has
			// already been answered.
			filePathCallback = null;
			filePathCallbacks = null;
		}
	}

	/**
	 * Page scripts call these methods as WellaRen.showToast(text) and WellaRen.getDisplayTheme().
	 */
	public class JsBridge {
		Context context;

		JsBridge(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the current theme's primary background colour, so a page can match the app's
			// appearance; it reads the outer fragment's appContext.
			return appContext.preferences.theme.PrimaryBgColor;
		}
	}

	/**
	 * Routes the WebView's file-chooser, progress, title and video-loading callbacks back into the
	 * fragment's fields and views.
	 */
	final class AppChromeClient extends WebChromeClient {
		private AppCompatActivity activity;
		private ApplicationContext appContext;

		public AppChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			appContext = (ApplicationContext) this.activity
					.getApplicationContext();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMessage) {
			filePathCallback = uploadMessage;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		/**
		 * Takes a raw ValueCallback and ignores acceptType; the chooser still offers every type.
		 */
		public void openFileChooser(ValueCallback uploadMessage,
				String acceptType) {
			filePathCallback = uploadMessage;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		/**
		 * Ignores both acceptType and capture and behaves like the other overloads.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsgs,
				String acceptType, String capture) {

			filePathCallback = uploadMsgs;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		/**
		 * The API 21 form of file choosing. Returning true promises the WebView that the callback
		 * will be invoked, which onActivityResult does. fileChooserParams are ignored.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			WebFragment.this.filePathCallbacks = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}

		private final FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		private ProgressBar videoProgressView;
		
		/**
		 * The spinner is created on first request and reused for later video loads in this client.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (videoProgressView == null)
				videoProgressView = new ProgressBar(appContext);
			return videoProgressView;
		}

		@Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            else
            {
            	progressBar.setVisibility(View.GONE);
            	progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle (WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The try block guards against a missing host activity or action bar; any exception is
            // only logged.
            try{
                if (!TextUtils.isEmpty(title)) {
                    AppCompatActivity activity = (AppCompatActivity)getActivity();
                    activity.getSupportActionBar().setTitle(title);
                }
            }catch(Exception e) {
                ErrorLogger.log(e);
            }
        }
	}

	/**
	 * Intercepts errors, navigation and page start and finish events, keeping pageDone,
	 * redirected, lastUrl and errorShown in step with the menu.
	 */
	final class AppWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the error text as a toast, marks errorShown, then replaces the content with an
			// HTML page built from the page_not_found strings.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();

			errorShown = true;
			webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> " +
					"<title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> " +
					"body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} " +
					".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} " +
					".container{width:95%;vertical-align:middle;} " +
					"div.material404 h1{color:#FFFFFF;font-size:1.75em;} " +
					"div.material404 p{color:#FFFFFF;font-size:1.4em;} " +
					"@media only screen and (min-width : 990px) { " +
					".container{width:80%;}" +
					"div.material404 h1{color:#FFFFFF;font-size:3em;}" +
					"div.material404 p{color:#FFFFFF;font-size:2.0em;} " +
					"} " +
					"</style> " +
					"</head> <body> " +
					"<center> " +
					"<div class=\"container\"> " +
					"<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> " +
					"<p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> " +
					"<br /> " +
					"</div> " +
					"</center> " +
					"</body> " + 
					"</html>", "text/html", "UTF-8", "");
		}

		/**
		 * Returns true when the URL was handled elsewhere or loaded here explicitly, and false to
		 * let the WebView load it itself. The checks run in order and the first match wins.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, if page A is still loading and the server sends the view on to B, this
            // marks redirected, so the menu keeps cancel visible until B finishes.
            if (!pageDone)
                redirected = true;

            pageDone=false;

			// URLs ending in simple-loading.html are swallowed and never loaded.
			if (url.endsWith("simple-loading.html"))
				return true;

			// Feed URLs ending in /latest.rss are handed to an outside app.
			if (url.endsWith("/latest.rss"))
			{
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(webIntent);
				return true;
			}

            // Comment-service and share links are opened outside the view; a protocol-relative
            // link such as "//host/path" gets an "http:" prefix first.
            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") ||
                    url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb"))
            {
                String link = url.startsWith("//") ? "http:" + url : url;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(webIntent);
                return true;
            }

            if (url == null)
				return false;
			// The same URL twice in a row is ignored until onResume clears lastUrl.
			if (lastUrl != null && lastUrl.equals(url))
				return true;

			// keep reference of last load for preventing load twice url
			lastUrl = url;
			
			try
	        {	     
		        // Store links go straight to an app that handles the market scheme.
		        if (url != null && url.startsWith("market://"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					WebFragment.this.startActivity(intent);
					return true;
				}
				
	        	try
	        	{
					// For example "wellaren.youtube:abc" gives the id "abc", which is sent as a
					// vnd.youtube URI and as a VIDEO_ID extra. A bare prefix with no id fails the
					// length test and falls through.
					if (url.startsWith("wellaren.youtube:") && url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length())
		        	{
						String videoId = url.substring("wellaren.youtube:".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
						intent.putExtra("VIDEO_ID", videoId);
						startActivity(intent);
						return true;
		        	}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        	}

	        	try
	        	{
		        	// The rest of the URL goes to ExoMediaPlayerActivity. Even on failure true is
		        	// returned, so the WebView never tries to load the custom scheme itself;
		        	// replace also removes any later copies of the prefix.
		        	if (url.startsWith("wellaren.video:"))
		        	{	        		
	        			String videoHref = url.replace("wellaren.video:", "");
	
	        			try
	        			{
		        			Intent videoIntent = new Intent(appContext, ExoMediaPlayerActivity.class);
		        			videoIntent.putExtra("URL", videoHref);
		        			WebFragment.this.startActivity(videoIntent);
		        			return true;
	        			}
	        			catch (Exception e)
	        			{
	        				ErrorLogger.log(e);
	        				return true;
	        			}
		        	}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        	}

	        	try
	        	{
		        	// The remaining address is set on mediaManager as both of its arguments and
		        	// flagged as not video before the player opens.
		        	if (url.startsWith("wellaren.audio:"))
		        	{		        		
		        		String href = url.replace("wellaren.audio:", "");
	
	        			try
	        			{
		        			appContext.mediaManager.setMedia(href, href);
		        			appContext.mediaManager.setVideo(false);
		        			
		        			Intent audioIntet = new Intent(WebFragment.this.getActivity(), MediaPlayerActivity.class);
		        			WebFragment.this.startActivity(audioIntet);
		        			return true;
	        			}
	        			catch (Exception e)
	        			{
	        				ErrorLogger.log(e);
	        				return true;
	        			}
		        	}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        	}

	        	try
	        	{
		        	// Links resolved against baseUrl are rewritten to plain http addresses and
		        	// opened in WebBrowserActivity rather than in this view.
		        	if (url.startsWith("http://wellaren_base"))
					{
	        			Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
	        			intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
	        			WebFragment.this.getActivity().startActivity(intent);
						return true;
					}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        	}
		        	  
	        	try
	        	{
		        	if (url.startsWith("wtai://wp/"))
					{
		        		if (url.startsWith("wtai://wp/mc;"))
		        		{
		        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
							WebFragment.this.startActivity(intent);
							return true;
		        		}
					}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        		return false;
	        	}
		        	  
	        	try
	        	{
		        	// ACTION_DIAL opens the dialer with the number filled in; it does not place
		        	// the call.
		        	if (url.startsWith("tel:"))
					{
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						WebFragment.this.startActivity(intent);
						return true;
					}
	        	}
	        	catch (Exception e)
	        	{
	        		ErrorLogger.log(e);
	        		return false;
	        	}
		        	
	        	// about: URLs are left for the WebView to load.
	        	if (url.startsWith("about:"))
					return false;
		        	
	        	// ACTION_SENDTO with the mailto URI opens an email app.
	        	if (url.startsWith("mailto:"))
				{			        		
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					WebFragment.this.startActivity(intent);
		    		return true;          
				}

	        	// a redirect is loaded in this web view
	        	if (redirected)
	        	{
	        		// Loads the URL here with the Accept-Language header. If that throws, the
	        		// error is logged and the URL falls through to the scheme handling below.
	        		try
	        		{
	        			Map<String, String> customHeaders = new HashMap<String, String>();
	        			customHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
	        			view.loadUrl(url, customHeaders);
	        			return true;
	        		}
	        		catch (Exception e)
	        		{
	        			ErrorLogger.log(e);
	        		}
	        	}
		        	
	        	// The MIME type is guessed from the URL. Video, audio and image types go to
	        	// WebActionActivity, application types other than xhtml are downloaded, and
	        	// anything else or unknown opens in WebBrowserActivity. Every path returns true,
	        	// so http pages never load in this view from here.
	        	if (url.startsWith("http://") || url.startsWith("https://"))
				{
        			String mimeType = MimeTypeUtil.getMimeType(url);
    				if (mimeType != null)
    				{
    					if (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))
        				{
	    					Intent intent = new Intent(WebFragment.this.getActivity(), WebActionActivity.class);
		        			intent.putExtra("URL", url);
		        			WebFragment.this.getActivity().startActivity(intent);
        				}
        				else if (mimeType.contains("application") && !mimeType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    					{
			        		// Uses the same permission flow as the download listener: if
			        		// permission is missing, it is requested and nothing is queued.
			        		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			                if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
			                    EasyPermissions.requestPermissions(getActivity(), 123, perms);
			                } else {
			                    appContext.fileManager.createDownloadFolder();
	                            DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	                			final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	                			String file = appContext.fileManager.getDownloadFileName(null,  url,  mimeType);
			        			request.setDestinationUri(appContext.fileManager.getDownloadUri(file));
	                			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	                				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	                			else
	                				request.setShowRunningNotification(true);
	                			if (appContext.preferences.isDownloadOverWifiOnly())
	                			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
	                			else
	                			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	                			request.setAllowedOverRoaming(false);
			        			request.setTitle(file);
			        			request.setDescription(url);
			        			request.setMimeType(mimeType);
	                			dm.enqueue(request);
	                			Toast.makeText(appContext, getString(R.string.downloading) + ": " + file, Toast.LENGTH_LONG).show();
    						}
    					}
    					else
    					{
	    					Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
		        			intent.putExtra("URL", url);
		        			WebFragment.this.getActivity().startActivity(intent);
		        			return true;
    					}
    				}
    				else
    				{
	    				Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
	        			intent.putExtra("URL", url);
	        			WebFragment.this.getActivity().startActivity(intent);
	        			return true;
    				}
	        		
	        		return true;
				}
                else
				{
					// Other schemes are parsed as intent: URIs; if parsing fails, false lets the
					// WebView try the URL itself.
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
						return false;
					}
					try
					{
						// When no installed activity can handle the intent but it names a package,
						// a store search for that package opens instead. Without a package, the
						// code goes on.
						if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
							String packagename = intent.getPackage();
							if (packagename != null) {
								intent = new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://search?q=pname:"
												+ packagename));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								WebFragment.this.startActivity(intent);
			                    return true;
							}
						}
					}
					catch (Exception e)
					{
						ErrorLogger.log(e);
						return false;
					}        

					// The BROWSABLE category and null component limit the launch to activities
					// that accept browsable links, so the URI cannot name an explicit component;
					// the selector gets the same treatment on API 15 and later.
					if (intent != null)  {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							Intent selector = intent.getSelector();
							if (selector != null) {
								selector.addCategory(Intent.CATEGORY_BROWSABLE);
								selector.setComponent(null);
							}
						}
					}
					try {
						// startActivityIfNeeded returns false when this activity is itself the
						// best match. In that case, or when no activity is found, the generic
						// ACTION_VIEW below is tried.
						if (getActivity().startActivityIfNeeded(intent, -1))
						    return true;
					} catch (ActivityNotFoundException ex) {
						ErrorLogger.log(ex);
					}
				}
	        }
	        catch (Exception e)
	        {
	        	ErrorLogger.log(e);
	        }
	        
	        // Last resort for every path that did not return: hand the raw URL to any app via
	        // ACTION_VIEW, and return false only if that also throws.
	        try
	        {
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebFragment.this.getActivity().startActivity(intent);
	        	return true;
	        }
	        catch (Exception ex)
	        {
	        	ErrorLogger.log(ex);
	        }

			return false;
		}

        /**
         * Restores the module's original content in the given view, by link or by HTML as in
         * onViewCreated; called after sign-in and sign-out flows and comment URLs.
         */
        private void reloadCurrent(WebView view) {
            try
            {
                if (web.getType().equals("Link"))
                {
                    Map<String, String> customHeaders = new HashMap<String, String>();
                    customHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), customHeaders);
                }
                else
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }

        }

		/**
		 * Marks loading and refreshes the menu; getActivity() is null once the fragment is
		 * detached, so that refresh is skipped then.
		 */
		@Override
        public void onPageStarted(final WebView view, String url, Bitmap favIcon) {
			pageDone = false;
            if(getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
			// The base URL itself is the rendered HTML content, so nothing more is done for it.
			if (url.equals("http://wellaren_base"))
				return;
			if (url.startsWith("http://comment")) {
                reloadCurrent(view);
                return;
            }

			if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/"))
                super.onPageStarted(view, url, favIcon);
        }

		/**
		 * Tracing the redirect from A to B: A's finish sees redirected, so it keeps pageDone false
		 * and clears the flag. B's finish then sets pageDone true and invalidates the menu,
		 * restoring refresh.
		 */
		@Override
        public void onPageFinished(final WebView view, String url) {
			if (!redirected)
                pageDone = true;
            if (pageDone && !redirected) {
                if(getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            else
                redirected = false;

            // On sign-out, all cookies are removed, the module content is reloaded and history is
            // cleared, so Back cannot return to the service pages.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager.getInstance().removeAllCookie();
                reloadCurrent(view);
                webView.clearHistory();
            }

            else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // After a successful sign-in, the module content is reloaded and history cleared
                // in the same way.
                reloadCurrent(view);
                webView.clearHistory();
            }

        }
	}
}
