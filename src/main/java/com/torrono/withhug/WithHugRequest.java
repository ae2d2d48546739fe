/*
 * Sends this device's identifier, the package name and the list of matching installed apps to the
 * api on the currently chosen server. It then stores the two numbers from the JSON reply and may
 * open BannerActivity. request runs a background task: doInBackground posts the form and returns
 * the body, and onPostExecute parses that body with Gson. getClientApps builds the clientApps
 * field from stored package names, and getDate supplies the per-day key checked before the banner
 * opens.
 */
package com.torrono.withhug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrono.withhug.model.NumberValue;
import com.torrono.withhug.util.WithHugFunction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class WithHugRequest {
	
	private Activity activity;
	private RequestHttpTask requestHttpTask;
	private final String TAG = "WithHugRequest";
	
	
	public WithHugRequest(Activity act) {
		// One task per instance, and AsyncTask allows only one execute, so request works once per
		// WithHugRequest.
		requestHttpTask = new RequestHttpTask();
		activity = act;
	}
	
	public void request() {
		// doInBackground ignores these arguments.
		requestHttpTask.execute("", "", "");
	}
	
	class RequestHttpTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// SERVER_IP is read when the task runs, so the request goes to whatever address was
			// last assigned, such as the one ServerInfoFile picked.
			String URL = "http://" + StartWithHug.SERVER_IP + "/updator/withHUG_api.php";
			String deviceId;
			String packageName;
			String clientApps;
			try{
				deviceId = WithHugFunction.getDeviceId(activity);
				packageName = activity.getPackageName();
				clientApps = getClientApps();
				List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
				nameValue.add(new BasicNameValuePair("deviceId", deviceId));
				nameValue.add(new BasicNameValuePair("packageName", packageName));
				nameValue.add(new BasicNameValuePair("clientApps", clientApps));
				
				HttpPost request = new HttpPost(URL);
				HttpEntity entity = new UrlEncodedFormEntity(nameValue, "UTF-8");
				request.setEntity(entity);
				HttpParams httpParameters = new BasicHttpParams();
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(request);
				
				InputStream is = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder(4096);
				
				String line;
				while((line = reader.readLine()) != null) {
					// Each line gets a trailing newline; any exception along the way yields an
					// empty result instead.
					sb.append(line).append("\n");
				}
				is.close();
				return sb.toString();
			}catch(Exception e){
				Log.d(TAG, "Exception : " + e.toString());
			}
			return "";
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			NumberValue numberValue = null;
			try {
				// Gson returns null for an empty string, so a failed request stops at the null
				// check below.
				numberValue = gson.fromJson(result, NumberValue.class);
			} catch (JsonSyntaxException e) {
				Log.d(TAG, "JsonSyntaxException : " + e.toString());
			}
			if(numberValue == null) {
				return;
			}
			int op = numberValue.getOP();
			int ed = numberValue.getED();
			StartWithHug.OP = op;
			StartWithHug.ED = ed;
			StartWithHug.ws.put("OP", op);
			StartWithHug.ws.put("ED", ed);
			StartWithHug.ws.commit();
			// The banner opens only when op_use is Y, isBanner is Y and the key for today's date
			// does not hold true.
			String opUse = StartWithHug.ws.getValue("op_use", "");
			if(opUse.equals("Y")) {
				if(StartWithHug.isBanner.equals("Y")) {
					boolean bannerChk = StartWithHug.ws.getValue(getDate(), false);
					if(bannerChk == false) {
						activity.startActivity(new Intent(activity, BannerActivity.class));
					}
				}
			}
		}
	}
	
	/**
	 * Checks each stored gamesPackageName[i] against the installed list from getDownloadAppList
	 * and collects matches in stored order. With three stored names of which a and b are
	 * installed, chkCount is 2, clientApp[0] is a, clientApp[1] is b and the result is "a, b".
	 * isInstalledAll is set only when the match count equals the stored count. With no match,
	 * clientApps is saved as an empty string.
	 */
	public String getClientApps() {
		StringBuilder bStr = new StringBuilder();
		try{
			int size = StartWithHug.ws.getValue("gamesSize", 0);
			int chkCount = 0;
			List<String> list = WithHugFunction.getDownloadAppList(activity);
			List<String> apps = new ArrayList<String>();
			String[] games = new String[size];
			for(int i = 0; i < size; i++) {
				games[i] = StartWithHug.ws.getValue("gamesPackageName["+i+"]", "");
				int listSize = list.size();
				for(int j = 0; j < listSize; j++){
					String game = list.get(j);
					if(games[i].equals(game)){
						chkCount++;
						apps.add(game);
					}
				}
			}
			if(chkCount != 0) {
				StartWithHug.ws.put("chkCount", chkCount);
				if(chkCount == size) {
					StartWithHug.isInstalledAll = true;
				}
				for(int i = 0; i < chkCount; i++) {
					// Every entry except the last is followed by a comma and a space; the last is
					// appended bare. Each entry is also saved as clientApp[i].
					if(chkCount > 1 && chkCount != (i+1)){
						bStr.append(apps.get(i)).append(", ");
						StartWithHug.ws.put("clientApp["+i+"]", apps.get(i));
					}
					if(chkCount == (i+1)){
						bStr.append(apps.get(i));
						StartWithHug.ws.put("clientApp["+i+"]", apps.get(i));
					}	
				}
			}
			StartWithHug.ws.put("clientApps", bStr.toString());
			StartWithHug.ws.commit();
		}catch(Exception e){
			Log.d(TAG, "Exception : " + e.toString());
		}
		return bStr.toString();
	}
	/**
	 * Formats the current date as yyyyMMdd in the default time zone, returning an empty string if
	 * formatting fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDate(){
		String date = "";
		try{
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			date = sdf.format(now);
		}catch(Exception e){
			Log.d(TAG, "Exception : " + e.toString());
		}
		return date;
	}
}
