/*
 * Shows a promotional banner and reacts to it. setLayout binds the views and starts a worker
 * thread. The thread finds the slot in the stored "opIdx[i]" list that matches the stored "OP"
 * number, copies that slot's link and package name into fields, downloads its banner image and
 * hands it to the UI thread. Tapping the image sets shared flags in StartWithHug and starts
 * BannerHttpTask to report the click. It then launches the promoted app if appCheck finds it, or
 * opens a web page, and finishes. The close button, the back key and the checkbox handle dismissal
 * and the per-day preference.
 */
package com.torrono.withhug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.torrono.withhug.util.WithHugFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class BannerActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = "BannerActivity";
	/**
	 * One task instance is created with the activity. An AsyncTask runs only once, so a second
	 * execute throws, and the try around it in onClick catches and logs that.
	 */
	private BannerHttpTask bannerHttpTask = new BannerHttpTask();
	private ImageView bannerMainImage;
	private CheckBox closeChkBox;
	private Button closeBtn;
	/**
	 * linkUrl and app are filled in by the worker thread started in setLayout and read in onClick.
	 * Until that thread assigns them they hold empty strings.
	 */
	private String linkUrl = "";
	private String app = "";
	private int idx = 0;
	private boolean appChk = false;
	private void setLayout() {
		bannerMainImage = (ImageView) findViewById(R.id.mainImage);
		closeChkBox = (CheckBox) findViewById(R.id.closeChkBox);
		closeBtn = (Button) findViewById(R.id.closeBtn);
		
		new Thread(new Runnable() {
            public void run() {
                        try {
            				// resultIdx counts the entries passed before the match, so it ends as
            				// the position of the entry whose opIdx equals OP. For example, with
            				// opIdx values 7, 3, 9 and OP 3, the loop stops at i = 1 and resultIdx
            				// is 1.
            				int resultIdx = 0;
            				int opNum = StartWithHug.ws.getValue("OP", 0);
            				int opSize = StartWithHug.ws.getValue("opSize", 0);
            				for(int i = 0; i < opSize; i++) {
            					int opIdx = StartWithHug.ws.getValue("opIdx[" + i + "]", 0);
            					if (opNum == opIdx) {
            						break;
            					} else {
            						resultIdx++;
            					}
            				}
            				idx = opNum;
            				linkUrl = StartWithHug.ws.getValue("opLink[" + resultIdx + "]", "");
            				app = StartWithHug.ws.getValue("opPackageName[" + resultIdx + "]", "");
            				// The download runs on this worker thread, and only setImageBitmap is
            				// posted to the UI thread, since views may be touched only there. A
            				// null result leaves the image as laid out.
            				final Bitmap bm = WithHugFunction.getBitmapFromURL(StartWithHug.ws.getValue("opBanner[" + resultIdx + "]", ""));
            				if(bm != null) {
            					runOnUiThread(new Runnable() {
            						public void run() {
            							bannerMainImage.setImageBitmap(bm);
            						}
            					});
            				}
            			}
            			catch (Exception e) {
            				// Any failure while reading settings or downloading is only logged,
            				// and the banner stays without an image.
            				Log.d(TAG, "Exception : " +e.toString());
            			}
            }
        }).start();
		
		bannerMainImage.setOnClickListener(this);
		bannerMainImage.setOnTouchListener(this);
		closeBtn.setOnClickListener(this);
		closeChkBox.setOnCheckedChangeListener(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getDate(){
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");      
		return sdf.format(now);
	}
	
	/**
	 * Returns true when any of the first chkCount stored "clientApp[i]" entries equals the given
	 * package name. Empty entries are skipped, and a chkCount of 0 gives false.
	 */
	public boolean appCheck(String opPackageName) {
		boolean check = false;
		int chkCount = StartWithHug.ws.getValue("chkCount", 0);
		if (chkCount != 0) {
			for(int i = 0; i < chkCount; i++) {
				String clientApp = StartWithHug.ws.getValue("clientApp[" + i + "]", "");
				if(!clientApp.equals("") && clientApp != null) {
					if(clientApp.equals(opPackageName)) {
						check = true;
					}
				}
			}
		}
		return check;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onCreate() Start");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.banner);
		
		// On API levels above Gingerbread, lifts all StrictMode thread-policy checks for the main
		// thread before the layout is set up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} 
		
		setLayout();
		
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onCreate() End");
	}

	@Override
	protected void onStart() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onStart() Start");
		super.onStart();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onStart() End");
	}

	@Override
	protected void onResume() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onResume() Start");
		super.onResume();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onResume() End");
	}

	@Override
	protected void onPause() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onPause() Start");
		super.onPause();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onPause() End");
	}

	@Override
	protected void onRestart() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onRestart() Start");
		super.onRestart();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onRestart() End");
	}

	@Override
	protected void onStop() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onStop() Start");
		super.onStop();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onStop() End");
	}

	@Override
	protected void onDestroy() {
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onDestroy() Start");
		super.onDestroy();
		if(BuildConfig.DEBUG)
			Log.i(TAG, "onDestroy() End");
	}

	/*
	 * Listener 
	 * */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.closeChkBox) {
			if (isChecked) {
				StartWithHug.isChecked = true;
				// Saves the checkbox state under today's date key and commits it at once, so each
				// day gets its own stored value.
				StartWithHug.ws.put(getDate(), StartWithHug.isChecked);
				StartWithHug.ws.commit();
			} else {
				StartWithHug.isChecked = false;
	    		StartWithHug.ws.put(getDate(), StartWithHug.isChecked);
	    		StartWithHug.ws.commit();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Let the banner image handle its own touches so its click fires
		if (v.getId() == R.id.mainImage) {
			return false;
		}
		
		// Touches on any other view this listener is attached to are consumed here.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mainImage) {
			// These shared flags must be set before execute, because BannerHttpTask reads
			// bannerChk and actionChk from StartWithHug when it runs.
			StartWithHug.bannerChk = "OP";
			StartWithHug.actionChk = "click";
			StartWithHug.isInstalled = true;
			try {
				bannerHttpTask.execute("", "", "");
			}
			catch (Exception e) {
				Log.d(TAG, "Exception : " +e.toString());
			}

			// true means launch the promoted package directly; false means open a web page.
			appChk = appCheck(app);
			
			if(StartWithHug.isInstalledAll) {
				// With isInstalledAll set, the web target is a board page whose bcode comes from
				// the "games" list entry matching this app's package name. If several entries
				// match, the last one wins; if none match, bcode stays empty.
				String bcodeUrl = "http://" + StartWithHug.SERVER_IP + "/bbs/list.php?bcode=";
				String bcode = "";
				String packageName = getPackageName();
				int gamesSize = StartWithHug.ws.getValue("gamesSize", 0);
				for(int i = 0; i < gamesSize; i++) {
					String gamesPackageName = StartWithHug.ws.getValue("gamesPackageName[" + i + "]", "");
					if(packageName.equals(gamesPackageName)) {
						bcode = StartWithHug.ws.getValue("gamesBcode[" + i + "]", "");
					}
				}
				bcodeUrl += bcode;
    			if(!appChk) {
    				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bcodeUrl));
    				startActivity(intent);
    			} else if (appChk) {
		            Intent intent = getPackageManager().getLaunchIntentForPackage(app);
		            startActivity(intent);
    			}
			} else {
	    		if(!appChk) {
	    			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(linkUrl));
	    			startActivity(intent);
	    		} else if (appChk) {
			        Intent intent = getPackageManager().getLaunchIntentForPackage(app);
			        startActivity(intent);
	    		}
			}
			finish();
		} else if (id == R.id.closeBtn) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the banner, and the event is consumed so the default handling does not
			// also run.
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/* HTTP통신 Connection Start*/
	class BannerHttpTask extends AsyncTask<String, String, String> {
		public BannerHttpTask(){
		}

		@Override
	    protected String doInBackground(String... params) {
			// Posts the click report to the server's updator script as a URL-encoded UTF-8 form
			// with six fields. The index, device id and banner flag are first saved under
			// "Receiver_" keys and committed. The response is not read, a new client is built and
			// shut down on each call, failures are only logged, and the result is always an empty
			// string.
			String URL = "http://" + StartWithHug.SERVER_IP + "/updator/withHUG_updator.php"; 
			try {
				String resultIdx = String.valueOf(StartWithHug.ws.getValue("OP", 0));
				String deviceId = WithHugFunction.getDeviceId(BannerActivity.this);
				String packageName = getPackageName();
				String bannerCheck = StartWithHug.bannerChk;
				String actionCheck = StartWithHug.actionChk;
				String fileVersion = StartWithHug.ws.getValue("fileVersion", "");
				StartWithHug.ws.put("Receiver_idx", resultIdx);
				StartWithHug.ws.put("Receiver_deviceId", deviceId);
				StartWithHug.ws.put("Receiver_bannerCheck", bannerCheck);
				StartWithHug.ws.commit();

				List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
				nameValue.add(new BasicNameValuePair("idx", resultIdx));
				nameValue.add(new BasicNameValuePair("deviceId", deviceId));
				nameValue.add(new BasicNameValuePair("packageName", packageName));
				nameValue.add(new BasicNameValuePair("bannerCheck", bannerCheck));
				nameValue.add(new BasicNameValuePair("actionCheck", actionCheck));
				nameValue.add(new BasicNameValuePair("fileVersion", fileVersion));
				
			    HttpPost request = new HttpPost(URL);
	            HttpEntity entity = new UrlEncodedFormEntity(nameValue, "UTF-8");
	            request.setEntity(entity);
	            HttpParams httpParameters = new BasicHttpParams();
	            HttpClient client = new DefaultHttpClient(httpParameters); 
	            client.execute(request);   
	            client.getConnectionManager().shutdown();
	        }
			catch (Exception e) {
				Log.d(TAG, "Exception : " +e.toString());
			}
			return "";
	    }
	}
	/* HTTP통신 Connection End*/
}
