/*
 * Saves the list JSON as withHUG_list.json in the app's files directory and loads it back into
 * StartWithHug.ws. It uses the same flat indexed keys that ListFile writes from the server reply,
 * plus fileVersion. writeGameList writes only when the file is absent, so an existing file is
 * re-read unchanged; writeGameList2 deletes any existing file and writes the given text first.
 * Both then read the file, parse it, put the games, OP and ED entries, and call commit. Errors are
 * logged and not rethrown, and all work runs on the calling thread, which for
 * ListFile.onPostExecute is the UI thread.
 */
package com.torrono.withhug;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torrono.withhug.model.EdValue;
import com.torrono.withhug.model.GamesValue;
import com.torrono.withhug.model.OpValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class ListFileManager {

    private Context context;

    private final String TAG = "ListFileManager";

    private final String fileName = "/withHUG_list.json";
    private String dirPath = "";
    private String filePath = "";
    /**
     * Fixed at construction and checked by writeGameList; writeGameList2 makes its own local File
     * for the same path.
     */
    private File fileCheck;

    public ListFileManager(Context ctx) {
        context = ctx;
        dirPath = context.getFilesDir().getAbsolutePath();
        filePath = dirPath + fileName;
        fileCheck = new File(filePath);
    }

    /**
     * Precondition: json is non-null, since getBytes is called on it when the file is absent. When
     * the file already exists the argument is ignored and the stored content is what gets loaded.
     */
    public void writeGameList(String json) {
        File file = new File(dirPath);
        // Creates the directory if it is absent; the result of mkdirs is not checked, so a failure
        // shows up only as the IOException on the write below.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The write happens only on first use, so an older file is never replaced by this method.
        if (!fileCheck.exists()) {
            File saveFile = new File(filePath);
            try {
                FileOutputStream fos = new FileOutputStream(saveFile);
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // below decodes with, so the text reads back as written on the same device.
                fos.write(json.getBytes());
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException : " + e.toString());
            }
        }

        try {
            FileInputStream fis = new FileInputStream(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String temp = "";
            String readLine = "";
            // Lines are joined with no separator; line breaks between JSON tokens carry no
            // meaning, so the parsed structure is unchanged.
            while (true) {
                readLine = br.readLine();
                if (readLine == null) {
                    break;
                }
                temp += readLine;
            }
            br.close();

            // An empty file skips all parsing: nothing is put and fileVersion keeps its earlier
            // value.
            if (!temp.equals("") && temp != null) {
                Gson gson = new Gson();//Gson 인스턴스 생성
                JsonParser parser = new JsonParser();
                // The file's updates value becomes fileVersion, which ListFile compares with
                // serverVersion; op_use and ed_use are stored as keys, but unlike the download
                // path the static opUse and edUse fields are not set here.
                GamesValue gamesValue = gson.fromJson(temp, GamesValue.class);
                String fileVersion = gamesValue.getUpdates();
                StartWithHug.ws.put("fileVersion", fileVersion);
                String op_use = gamesValue.getOp_use();
                StartWithHug.ws.put("op_use", op_use);
                String ed_use = gamesValue.getEd_use();
                StartWithHug.ws.put("ed_use", ed_use);
                JsonElement gameObject = parser.parse(temp).getAsJsonObject().get("games");

                // Same key scheme as the download: element i of each array goes to name[i], and
                // gamesSize, opSize and edSize bound the valid indices.
                List<GamesValue> gameList = Arrays.asList(gson.fromJson(gameObject, GamesValue[].class));
                int gamesSize = gameList.size();
                StartWithHug.ws.put("gamesSize", gamesSize);
                int count = 0;
                for (GamesValue game : gameList) {
                    StartWithHug.ws.put("gamesIdx[" + count + "]", game.getIdx());
                    StartWithHug.ws.put("gamesName[" + count + "]", game.getGame_name());
                    StartWithHug.ws.put("gamesPackageName[" + count + "]", game.getPackage_name());
                    StartWithHug.ws.put("gamesBcode[" + count + "]", game.getBcode());
                    count++;
                }

                JsonElement opObject = parser.parse(temp).getAsJsonObject().get("banners").getAsJsonObject().get("OP");
                List<OpValue> opList = Arrays.asList(gson.fromJson(opObject, OpValue[].class));
                int opSize = opList.size();
                StartWithHug.ws.put("opSize", opSize);
                int opCount = 0;
                for (OpValue op : opList) {
                    // isBanner and isDialog are only ever set to "N" here, never back.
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
                JsonElement edObject = parser.parse(temp).getAsJsonObject().get("banners").getAsJsonObject().get("ED");
                List<EdValue> edList = Arrays.asList(gson.fromJson(edObject, EdValue[].class));
                int edSize = edList.size();
                StartWithHug.ws.put("edSize", edSize);
                int edCount = 0;
                for (EdValue ed : edList) {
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

                // Reached only after all three sections were stored; a throw in any of them skips
                // it.
                StartWithHug.ws.commit();
            }
            return;
        } catch (Exception e) {
            // Open, read and parse failures, including a missing "games" or "banners" section, are
            // only logged; the put calls made before the failure have run but commit has not.
            Log.d(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Replaces the file with json and then loads it as writeGameList does. Precondition: json is
     * non-null; an empty json still deletes the old file and leaves an empty one, which loads
     * nothing.
     */
    public void writeGameList2(String json) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The result of delete is not checked: if the delete fails, the exists check below skips
        // the write and the old content is re-read as it was.
        File fileCheck = new File(filePath);
        if (fileCheck.exists()) {
            fileCheck.delete();
        }

        File saveFile = new File(filePath);
        if (!saveFile.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(saveFile);
                fos.write(json.getBytes());
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException : " + e.toString());
            }
        }

        // From here the read, parse and put steps match writeGameList, so a change to the key
        // scheme has to be made in both methods and in ListFile.doInBackground.
        try {
            FileInputStream fis = new FileInputStream(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String temp = "";
            String readLine = "";
            while (true) {
                readLine = br.readLine();
                if (readLine == null) {
                    break;
                }
                temp += readLine;
            }
            br.close();

            if (!temp.equals("") && temp != null) {
                Gson gson = new Gson();//Gson 인스턴스 생성
                JsonParser parser = new JsonParser();
                GamesValue gamesValue = gson.fromJson(temp, GamesValue.class);
                String fileVersion = gamesValue.getUpdates();
                // This brings fileVersion in line with the serverVersion that led ListFile to call
                // this method, so the next comparison matches until the server's value changes.
                StartWithHug.ws.put("fileVersion", fileVersion);
                String op_use = gamesValue.getOp_use();
                StartWithHug.ws.put("op_use", op_use);
                String ed_use = gamesValue.getEd_use();
                StartWithHug.ws.put("ed_use", ed_use);

                JsonElement gameObject = parser.parse(temp).getAsJsonObject().get("games");
                List<GamesValue> gameList = Arrays.asList(gson.fromJson(gameObject, GamesValue[].class));
                int gamesSize = gameList.size();
                StartWithHug.ws.put("gamesSize", gamesSize);
                int count = 0;
                for (GamesValue game : gameList) {
                    StartWithHug.ws.put("gamesIdx[" + count + "]", game.getIdx());
                    StartWithHug.ws.put("gamesName[" + count + "]", game.getGame_name());
                    StartWithHug.ws.put("gamesPackageName[" + count + "]", game.getPackage_name());
                    StartWithHug.ws.put("gamesBcode[" + count + "]", game.getBcode());
                    count++;
                }

                JsonElement opObject = parser.parse(temp).getAsJsonObject().get("banners").getAsJsonObject().get("OP");
                List<OpValue> opList = Arrays.asList(gson.fromJson(opObject, OpValue[].class));
                int opSize = opList.size();
                StartWithHug.ws.put("opSize", opSize);
                int opCount = 0;
                for (OpValue op : opList) {
                    // A null or empty banner in any OP entry sets isBanner to "N".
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

                JsonElement edObject = parser.parse(temp).getAsJsonObject().get("banners").getAsJsonObject().get("ED");
                List<EdValue> edList = Arrays.asList(gson.fromJson(edObject, EdValue[].class));
                int edSize = edList.size();
                StartWithHug.ws.put("edSize", edSize);
                int edCount = 0;
                for (EdValue ed : edList) {
                    // The same rule for ED entries sets isDialog to "N".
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

                // Reached only after games, OP and ED were all stored.
                StartWithHug.ws.commit();
            }
            return;
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller gets no sign that the file was
            // not loaded.
            Log.d(TAG, "Exception : " + e.toString());
        }
    }
}
