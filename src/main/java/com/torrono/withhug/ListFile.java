/*
 * Downloads the game and banner list from the update server on a background thread, sending the
 * device's resolution and device id. It copies the reply into StartWithHug.ws as flat indexed keys
 * and sets the static opUse, edUse, isBanner and isDialog fields. When the download finishes,
 * onPostExecute decides whether the local list file is written. With no file it calls
 * ListFileManager.writeGameList; with a file whose fileVersion differs from serverVersion it calls
 * writeGameList2. Each branch calls WithHugRequest.request once.
 */
package com.torrono.withhug;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torrono.withhug.model.EdValue;
import com.torrono.withhug.model.GamesValue;
import com.torrono.withhug.model.OpValue;
import com.torrono.withhug.util.WithHugFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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

public class ListFile {
    private Activity activity;
    private Context context;
    private WithHugRequest withHugRequest;
    private ListFileManager listFileManager;

    private final String TAG = "ListFile";

    private final String fileName = "/withHUG_list.json";
    private String dirPath = "";
    private String filePath = "";
    /**
     * Same path that ListFileManager builds; here it only picks between the first-write branch and
     * the replace branch in onPostExecute.
     */
    private File fileCheck;
    private ListTask listTask = new ListTask();

    public ListFile(Activity act, Context ctx) {
        activity = act;
        context = ctx;
        listFileManager = new ListFileManager(context);
        withHugRequest = new WithHugRequest(activity);
        dirPath = context.getFilesDir().getAbsolutePath();
        filePath = dirPath + fileName;
        fileCheck = new File(filePath);
    }

    /**
     * listTask is created together with this object, and an AsyncTask can be executed only once,
     * so this may be called only once per ListFile; the empty string argument is ignored.
     */
    public void makeListFile() {
        listTask.execute("");
    }

    /**
     * The String result is the full reply, or "" if the request or the read failed; it is passed
     * to onPostExecute even when parsing it threw.
     */
    class ListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String URL = "http://" + StartWithHug.SERVER_IP + "/updator/withHUG_list.php";
            String json = "";
            try {
                // Both values go out as UTF-8 form fields in a POST body; the reply is read as a
                // single JSON object.
                String resolution = WithHugFunction.getDisplayMetrics(activity);
                String deviceId = WithHugFunction.getDeviceId(activity);
                List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                nameValue.add(new BasicNameValuePair("resolution", resolution));
                nameValue.add(new BasicNameValuePair("deviceId", deviceId));
                HttpPost httpPost = new HttpPost(URL);
                HttpEntity entity = new UrlEncodedFormEntity(nameValue, "UTF-8");
                httpPost.setEntity(entity);

                HttpParams httpParameters = new BasicHttpParams();

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // Each line gets its "\n" back, so json keeps the reply's line structure; the
                // builder grows past 4096 as needed.
                StringBuilder stringBuilder = new StringBuilder(4096);
                String temp = null;

                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp + "\n");
                }
                inputStream.close();
                json = stringBuilder.toString();
                // The raw reply is stored before the emptiness check, so an empty reply is still
                // recorded under "json" while nothing below runs.
                StartWithHug.ws.put("json", json);

                if (!json.equals("") && json != null) {
                    Gson gson = new Gson();//Gson 인스턴스 생성
                    JsonParser parser = new JsonParser();
                    // The text is read two ways: Gson binds the top-level fields through
                    // GamesValue for the version and use flags, while each parser.parse chain
                    // re-parses the whole string to reach "games" and the "OP" and "ED" arrays
                    // under "banners".
                    GamesValue gamesValue = gson.fromJson(json, GamesValue.class);
                    String serverVersion = gamesValue.getUpdates();
                    // onPostExecute compares this value with fileVersion to decide whether to
                    // rewrite the file.
                    StartWithHug.ws.put("serverVersion", serverVersion);
                    String op_use = gamesValue.getOp_use();
                    StartWithHug.ws.put("op_use", op_use);                                            StartWithHug.opUse = op_use;
                    String ed_use = gamesValue.getEd_use();
                    StartWithHug.ws.put("ed_use", ed_use);                                            StartWithHug.edUse = ed_use;
                    // A missing "games" or "banners" key makes one of these calls throw a
                    // NullPointerException; the catch logs it and commit is not reached.
                    JsonElement gameObject = parser.parse(json).getAsJsonObject().get("games");
                    List<GamesValue> gameList = Arrays.asList(gson.fromJson(gameObject, GamesValue[].class));
                    int gamesSize = gameList.size();
                    StartWithHug.ws.put("gamesSize", gamesSize);
                    // Index i goes into the key in brackets: three games give gamesSize 3 and
                    // gamesIdx[0] to gamesIdx[2]; keys above the new size from a longer earlier
                    // list are not touched.
                    int count = 0;
                    for (GamesValue game : gameList) {
                        StartWithHug.ws.put("gamesIdx[" + count + "]", game.getIdx());
                        StartWithHug.ws.put("gamesName[" + count + "]", game.getGame_name());
                        StartWithHug.ws.put("gamesPackageName[" + count + "]", game.getPackage_name());
                        StartWithHug.ws.put("gamesBcode[" + count + "]", game.getBcode());
                        count++;
                    }

                    JsonElement opObject = parser.parse(json).getAsJsonObject().get("banners").getAsJsonObject().get("OP");
                    List<OpValue> opList = Arrays.asList(gson.fromJson(opObject, OpValue[].class));
                    int opSize = opList.size();
                    StartWithHug.ws.put("opSize", opSize);
                    int opCount = 0;
                    for (OpValue op : opList) {
                        // A single OP entry with a null or empty banner sets isBanner to "N";
                        // nothing in this class sets it back.
                        if (op.getBanner() == null || op.getBanner().equals("")) {
                            StartWithHug.isBanner = "N";
                        }
                        StartWithHug.ws.put("opIdx[" + opCount + "]", op.getIdx());
                        StartWithHug.ws.put("opPackageName[" + opCount + "]", op.getPackage_name());
                        StartWithHug.ws.put("opName[" + opCount + "]", op.getName());
                        StartWithHug.ws.put("opBcode[" + opCount + "]", op.getBcode());
                        StartWithHug.ws.put("opBanner[" + opCount + "]", op.getBanner());
                        StartWithHug.ws.put("opIcon[" + opCount + "]", op.getIcon());
                        StartWithHug.ws.put("opTitle[" + opCount + "]", op.getTitle());
                        StartWithHug.ws.put("opLink[" + opCount + "]", op.getLink());
                        StartWithHug.ws.put("opColor[" + opCount + "]", op.getColor());
                        opCount++;
                    }

                    JsonElement edObject = parser.parse(json).getAsJsonObject().get("banners").getAsJsonObject().get("ED");
                    List<EdValue> edList = Arrays.asList(gson.fromJson(edObject, EdValue[].class));
                    int edSize = edList.size();
                    StartWithHug.ws.put("edSize", edSize);
                    int edCount = 0;
                    for (EdValue ed : edList) {
                        // Same rule for ED entries, applied to isDialog.
                        if (ed.getBanner() == null || ed.getBanner().equals("")) {
                            StartWithHug.isDialog = "N";
                        }
                        StartWithHug.ws.put("edIdx[" + edCount + "]", ed.getIdx());
                        StartWithHug.ws.put("edPackageName[" + edCount + "]", ed.getPackage_name());
                        StartWithHug.ws.put("edBcode[" + edCount + "]", ed.getBcode());
                        StartWithHug.ws.put("edName[" + edCount + "]", ed.getName());
                        StartWithHug.ws.put("edBanner[" + edCount + "]", ed.getBanner());
                        StartWithHug.ws.put("edLink[" + edCount + "]", ed.getLink());
                        StartWithHug.ws.put("edTitle[" + edCount + "]", ed.getTitle());
                        edCount++;
                    }
                    StartWithHug.ws.commit();
                }
            } catch (Exception e) {
                // Network, read and parse errors all end here and are only logged; json keeps
                // whatever was assigned before the failure.
                Log.d(TAG, "Exception : " + e.toString());
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // Runs on the UI thread. With no file yet, the request is sent first, and then the
            // reply is written and re-read, which records fileVersion; an empty json leaves an
            // empty file.
            if (!fileCheck.exists()) {
                withHugRequest.request();
                listFileManager.writeGameList(json);
            } else {
                // serverVersion was just stored by doInBackground; fileVersion comes from the last
                // write. Example: server "5" against file "4" rewrites the file and sets
                // fileVersion to "5"; equal values leave the file alone.
                String serverVersion = StartWithHug.ws.getValue("serverVersion", "");
                String fileVersion = StartWithHug.ws.getValue("fileVersion", "");
                if (!serverVersion.equals(fileVersion)) {
                    listFileManager.writeGameList2(json);
                }
                withHugRequest.request();
            }
        }
    }
}
