/*
 * Downloads a server address list over HTTP and keeps it in two places: as comma-separated text in
 * a file under the app's files directory, and as keys in StartWithHug.ws. It then picks one
 * address at random into StartWithHug.SERVER_IP. makeServerInfoFile starts a background task whose
 * doInBackground calls readServerIp, which cleans the reply and stores serverSize and serverIp[i].
 * onPostExecute then compares the download with the cached fileInfo and either reuses
 * fileServerIp[i] or writes the file through writeServerInfo or writeServerInfo2, both of which
 * reload those keys from the file. ListFile.makeListFile runs after an address has been chosen.
 */
package com.torrono.withhug;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerInfoFile {

	private Activity activity;
	private Context context;
	private File fileCheck;
	private ListFile listFile;
	private final String TAG = "ServerInfoFile";
	private final String URL = System.getProperty("withhug.url", "http://withhug.example/updator/withHUG_server_info.php");
	/**
	 * The leading slash is there because the name is appended straight onto the files directory
	 * path; despite the extension, the file holds the stripped comma-separated text rather than
	 * JSON.
	 */
	private final String fileName = "/withHUG_server_info.json";
	private String dirPath = "";
	private String filePath = "";
	/**
	 * Created once per instance, and an AsyncTask can be executed only once, so a second
	 * makeServerInfoFile call on the same object throws IllegalStateException.
	 */
	private ServerIpDownloadTask serverIpDownloadTask = new ServerIpDownloadTask();

	public ServerInfoFile(Activity act, Context ctx) {
		activity = act;
		context = ctx;
		listFile = new ListFile(activity, context);
		dirPath = context.getFilesDir().getAbsolutePath();
		filePath = dirPath + fileName;
		fileCheck = new File(filePath);
	}

	public void makeServerInfoFile() {
		serverIpDownloadTask.execute(URL);
	}

	class ServerIpDownloadTask extends AsyncTask<String, String, String> {
		/**
		 * Keeps the background result so onPostExecute can pass it to writeServerInfo2; it stays
		 * empty if the read fails.
		 */
		String serverList = "";

		@Override
		protected String doInBackground(String... url) {
			try {
				serverList = readServerIp(url[0]);
			} catch (Exception e) {
				Log.d(TAG, "Exception : " + e.toString());
			}
			return serverList;
		}

		@Override
		protected void onPostExecute(String result) {
			// With no cached file yet, the address is chosen from the keys readServerIp just
			// stored, and the file is then written from this download.
			if (!fileCheck.exists()) {
				int serverSize = StartWithHug.ws.getValue("serverSize", 0);
				// With no stored count, SERVER_IP is left unchanged and neither the list file nor
				// the cache file is written.
				if (serverSize == 0) {
					return;
				}
				String[] arr = new String[serverSize];
				for (int i = 0; i < serverSize; i++) {
					arr[i] = StartWithHug.ws.getValue("serverIp[" + i + "]", "");
				}
				int num = getRandom(serverSize);
				StartWithHug.SERVER_IP = arr[num];
				listFile.makeListFile();
				writeServerInfo(result);
			} else {
				String fileInfo = StartWithHug.ws.getValue("fileInfo", "");
				// An unchanged list, or a failed download that produced an empty result, falls
				// back to the addresses parsed from the cached file.
				if (result.equals(fileInfo) || result.equals("")) {
					int fileSize = StartWithHug.ws.getValue("fileSize", 0);
					if (fileSize == 0) {
						return;
					}
					String[] arr = new String[fileSize];
					for (int i = 0; i < fileSize; i++) {
						arr[i] = StartWithHug.ws
								.getValue("fileServerIp[" + i + "]", "");
					}
					int num = getRandom(fileSize);
					StartWithHug.SERVER_IP = arr[num];
				} else {
					// The server list changed, so the file is replaced and fileServerIp[i]
					// reloaded before an address is chosen.
					writeServerInfo2(serverList);
					int fileSize = StartWithHug.ws.getValue("fileSize", 0);
					String[] arr = new String[fileSize];
					for (int i = 0; i < fileSize; i++) {
						arr[i] = StartWithHug.ws
								.getValue("fileServerIp[" + i + "]", "");
					}
					int num = getRandom(fileSize);
					StartWithHug.SERVER_IP = arr[num];
				}
				listFile.makeListFile();
			}
		}

	}

	/**
	 * Fetches the URL body, joins its lines without separators and removes every [, ] and double
	 * quote. A body of ["a","b"] becomes a,b, which is stored as serverInfo with serverSize 2,
	 * serverIp[0] a and serverIp[1] b. Failures are logged; a failure before the text is built
	 * returns an empty string.
	 */
	private String readServerIp(String strUrl) throws IOException {
		String serverInfo = "";
		StringBuilder sb = new StringBuilder(4096);
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String temp;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();

			serverInfo = sb.toString();
			serverInfo = serverInfo.replace("[", "");
			serverInfo = serverInfo.replace("]", "");
			serverInfo = serverInfo.replace("\"", "");
			serverInfo = serverInfo.trim();

			StartWithHug.ws.put("serverInfo", serverInfo);
			String[] arr = serverInfo.split(",");
			int serverSize = arr.length;
			StartWithHug.ws.put("serverSize", serverSize);
			int count = 0;
			for (String serverIp : arr) {
				StartWithHug.ws.put("serverIp[" + count + "]", serverIp);
				count++;
			}
			StartWithHug.ws.commit();
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
		}
		return serverInfo;
	}

	/**
	 * Writes result to the cache file only when the file does not exist yet. It then reads the
	 * file back and, if the text is non-empty, stores it as fileInfo and its comma-separated parts
	 * as fileSize and fileServerIp[i], the keys that the else branch of onPostExecute compares
	 * against and picks from.
	 */
	private void writeServerInfo(String result) {
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdirs();
		
		if(!fileCheck.exists()){
			File saveFile = new File(filePath);

			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(result.getBytes());
				fos.close();

			} catch (IOException e) {
				Log.d(TAG, "IOException : " + e.toString());
			}
		}

		try {
			FileInputStream fis = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String temp;
			String fileInfo = "";
			
			while ((temp = br.readLine()) != null) {
				fileInfo += temp;				
			}
			br.close();
			fileInfo.trim();
			if(!fileInfo.equals("") && fileInfo != null) {
				StartWithHug.ws.put("fileInfo", fileInfo);						
				String[] arr = fileInfo.split(",");
				int fileSize = arr.length;
				StartWithHug.ws.put("fileSize", fileSize);
				int count = 0;
				for (String serverIp : arr) {
					StartWithHug.ws.put("fileServerIp[" + count + "]", serverIp);
					count++;
				}
				StartWithHug.ws.commit();
			}
			
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
		}
	}

	/**
	 * Works like writeServerInfo, except that an existing file is deleted first, so the new result
	 * replaces the cached list before it is re-parsed.
	 */
	private void writeServerInfo2(String result) {
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdirs();

		if (fileCheck.exists()) {
			fileCheck.delete();
		}

		if (!fileCheck.exists()) {
			File saveFile = new File(filePath);

			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.write(result.getBytes());
				fos.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException : " + e.toString());
			}
		}

		try {
			FileInputStream fis = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String temp;
			String fileInfo = "";

			while ((temp = br.readLine()) != null) {
				fileInfo += temp;
			}
			br.close();
			fileInfo.trim();
			if(!fileInfo.equals("") && fileInfo != null) {
				StartWithHug.ws.put("fileInfo", fileInfo);
				String[] arr = fileInfo.split(",");
				int fileSize = arr.length;
				StartWithHug.ws.put("fileSize", fileSize);
				int count = 0;
				for (String serverIp : arr) {
					StartWithHug.ws.put("fileServerIp[" + count + "]", serverIp);
					count++;
				}
				StartWithHug.ws.commit();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
		}
	}

	// Draws values from 0 to 8 until one falls below length
	public int getRandom(int length) {
		int num;
		// For length 3, draws of -1 and of 3 to 8 are rejected and the loop ends on 0, 1 or 2.
		do {
			num = (int) (Math.random() * 10) - 1;
		} while (num < 0 || num >= length);
		return num;
	}
}
