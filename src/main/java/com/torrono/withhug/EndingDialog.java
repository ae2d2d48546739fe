/*
 * Builds the exit dialog that promotes one stored "ed" entry. The constructor sizes the window
 * from the screen, selects the entry whose "edIdx[i]" equals the stored "ED" number, shows its
 * title and loads its image on a worker thread. Tapping the image reports the click through
 * DialogHttpTask, then launches the promoted app or opens a web page by the same rules as the
 * banner. Cancel only closes the dialog, while OK also finishes the owning activity.
 */
package com.torrono.withhug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.withhug.util.WithHugFunction;

import java.util.ArrayList;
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

public class EndingDialog extends Dialog implements
		View.OnClickListener, View.OnTouchListener {
	private final String TAG = "EndingDialog";
	private Activity activity;
	private TextView  titleTv;
	private ImageView gameImage;
	private Button    cancelBtn;
	private Button    okBtn;
	/**
	 * Position of the selected entry in the stored "ed" arrays. It stays 0 when no edIdx matches,
	 * so the first entry is shown.
	 */
	private int resultIdx = 0;
	private boolean appChk = false;

	/**
	 * One task instance per dialog. AsyncTask runs only once, so a repeated execute throws, and
	 * onClick catches that.
	 */
	private DialogHttpTask dialogHttpTask = new DialogHttpTask();
	
	public EndingDialog(Activity act){
		super(act, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth); 
	    
		// activity is assigned before the size is computed, because getWidth and getHeight read
		// the screen size through it.
		this.activity = act;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		this.setContentView(R.layout.ending_dialog);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getWidth() ;
        params.height = getHeight() ;
        getWindow().setAttributes(params);

        int edNum = StartWithHug.ws.getValue("ED", 0);
		int edSize = StartWithHug.ws.getValue("edSize", 0);
		for(int i = 0; i < edSize; i++) {
			int edIdx = StartWithHug.ws.getValue("edIdx[" + i + "]", 0);
			if (edNum == edIdx) {
				resultIdx = i;
				break;
			}
		}
        final String banner = StartWithHug.ws.getValue("edBanner[" + resultIdx + "]", "");
        String title = StartWithHug.ws.getValue("edTitle[" + resultIdx + "]", "");
        titleTv	= (TextView) findViewById(R.id.titleTv);
        gameImage = (ImageView) findViewById(R.id.gameImg);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);

        titleTv.setText(title);
        new Thread(new Runnable() {
            public void run() {
                // The download runs off the UI thread, and the result is posted back through the
                // activity. A null bitmap is passed on too, which leaves the image view empty.
                final Bitmap bm = WithHugFunction.getBitmapFromURL(banner);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        gameImage.setImageBitmap(bm);
                    }
                });
            }
        }).start();
        
        gameImage.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
	}

	/**
	 * Integer division runs first, so a 1080-pixel width gives 108 * 7 = 756, and a 1085-pixel
	 * width also gives 756.
	 */
	public int getWidth() { 
         int width = WithHugFunction.getWidth(activity);
         return (width / 10) * 7;
	}
	
	/**
	 * Height is rounded the same way: a 1920-pixel height gives 192 * 8 = 1536.
	 */
	public int getHeight() { 
        int height = WithHugFunction.getHeight(activity);
        return (height / 10) * 8;
	}
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Let the game image handle its own touches so its click fires
		if (v.getId() == R.id.gameImg) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gameImg) {
			// These flags are set before execute because DialogHttpTask reads them from
			// StartWithHug when it runs.
			StartWithHug.bannerChk = "ED";
			StartWithHug.actionChk = "click";
			StartWithHug.isInstalled = true;
			try {
				dialogHttpTask.execute("", "", "");
			}
			catch (Exception e) {
				Log.d(TAG, "Exception : " +e.toString());
			}
			// The link and package are read at click time using the resultIdx chosen in the
			// constructor.
			String linkUrl = StartWithHug.ws.getValue("edLink[" + resultIdx + "]", "");
			String app = StartWithHug.ws.getValue("edPackageName[" + resultIdx + "]", "");

			appChk = appCheck(app);

			// Same choice as the banner. With isInstalledAll set, the web target is the board page
			// for this app's bcode from the "games" list, with the last match winning. An appCheck
			// result of true launches the promoted package instead of opening any page.
			if(StartWithHug.isInstalledAll) {
				String bcodeUrl = "http://" + StartWithHug.SERVER_IP + "/bbs/list.php?bcode=";
				String bcode = "";
				String packageName = activity.getPackageName();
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
    				activity.startActivity(intent);
    			} else if (appChk) {
		            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app);
		            activity.startActivity(intent);
    			}
			} else {
				if(!appChk) {
	    			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(linkUrl));
	    			activity.startActivity(intent);
	    		} else if (appChk) {
			        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app);
			        activity.startActivity(intent);
	    		}
			}
			// Only the dialog closes here; the owning activity stays open.
			dismiss();
		} else if (id == R.id.cancelBtn) {
			dismiss();
		} else if (id == R.id.okBtn) {
			// OK dismisses the dialog and then finishes the activity, completing the exit.
			dismiss();
			activity.finish();
		}
	}
	
	/**
	 * Returns true when any of the first chkCount stored "clientApp[i]" entries equals the package
	 * name. Empty entries are skipped, and a count of 0 gives false.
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
	
	/* HTTP통신 Connection Start*/
	class DialogHttpTask extends AsyncTask<String, String, String> {
		public DialogHttpTask(){
		}

		@Override
	    protected String doInBackground(String... params) {
			// Sends the same six-field form as the banner report, with the "ED" number as idx.
			// Before sending, only the index and banner flag are stored under "Receiver_" keys.
			// The response is ignored, failures are only logged, and the result is always an empty
			// string.
			String URL =  "http://" + StartWithHug.SERVER_IP + "/updator/withHUG_updator.php"; 
			try {
				String idx = String.valueOf(StartWithHug.ws.getValue("ED", 0));
				String deviceId = WithHugFunction.getDeviceId(activity);
				String packageName = activity.getPackageName();
				String bannerCheck = StartWithHug.bannerChk;
				String actionCheck = StartWithHug.actionChk;
				String fileVersion = StartWithHug.ws.getValue("fileVersion", "");
				StartWithHug.ws.put("Receiver_idx", idx);
				StartWithHug.ws.put("Receiver_bannerCheck", bannerCheck);
				StartWithHug.ws.commit();

				List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
				nameValue.add(new BasicNameValuePair("idx", idx));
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
