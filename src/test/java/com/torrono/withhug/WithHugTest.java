/*
 * Drives the library through Robolectric against a local WithHugServer. Each test starts
 * WithHugMainActivity through WithHugHost, which runs the looper and background work until idle.
 * It then checks the files, preferences, started activities, dialogs and click reports that
 * result. Setup gives every test a fresh server loaded from the stubs directory and a fixed device
 * ID. Tests may edit server.list, server.api or server.delay before a start to change what the app
 * receives.
 */
package com.torrono.withhug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.WithHugServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithHugTest {
    private WithHugServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port. server.address then holds the real host:port used
        // in every expected value.
        server = new WithHugServer(0, Paths.get("stubs"));
        // Fixing ANDROID_ID makes the deviceId field of each click report predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Points the app's server-info request at the stub. One test swaps this to a missing path
        // to simulate no answer.
        System.setProperty("withhug.url", "http://" + server.address + "/updator/withHUG_server_info.php");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String read(String name) throws Exception {
        // Reads a file that the library wrote into the app's private files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static WithHugMainActivity start() throws Exception {
        return WithHugHost.start().get();
    }

    private static BannerActivity openBanner() throws Exception {
        return (BannerActivity) WithHugHost.open(start());
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int color(ImageView image) {
        // Samples the pixel at (10,10) of the loaded image, which tells the stub's placeholder
        // images apart by their known colors. The cast fails if no bitmap was set.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
    }

    private void assertClickReport(String idx, String bannerCheck) {
        // The whole list's toString is compared, so exactly one report with fields in posted order
        // must arrive. The server keeps the form order in a LinkedHashMap. For example, a click on
        // opening entry 12 gives idx=12 with bannerCheck=OP.
        assertEquals("[{idx=" + idx + ", deviceId=device-1, packageName=com.torrono.withhug, bannerCheck=" + bannerCheck
                + ", actionCheck=click, fileVersion=3}]", server.reports.toString());
    }

    /**
     * Registers each package plus a launcher activity named package.Main, so launch-intent lookups
     * succeed as for a really installed game.
     */
    private static void install(String... packages) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            pm.installPackage(info);
            ComponentName game = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(game);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(game, filter);
        }
    }

    // Start: server list, game and banner list, banner request

    @Test
    public void firstStartStoresServerListAndBannerNumbersAndOpensBanner() throws Exception {
        // On first start the stub's address is cached in withHUG_server_info.json and the list is
        // saved verbatim. The list's entries are also flattened into indexed preference keys such
        // as gamesPackageName[3].
        WithHugMainActivity main = start();
        assertEquals(server.address, StartWithHug.SERVER_IP);
        assertEquals(server.address, read("withHUG_server_info.json"));
        assertEquals(server.list, read("withHUG_list.json"));
        assertEquals(4, StartWithHug.ws.getValue("gamesSize", 0));
        assertEquals("com.torrono.withhug", StartWithHug.ws.getValue("gamesPackageName[3]", ""));
        assertEquals(12, StartWithHug.ws.getValue("opIdx[1]", 0));
        assertEquals("Before you go: Road Racer", StartWithHug.ws.getValue("edTitle[1]", ""));
        assertEquals("3", StartWithHug.ws.getValue("fileVersion", ""));
        // The stored numbers 12 and 22 equal the idx later reported for the banner click and the
        // ending-dialog click.
        assertEquals(12, StartWithHug.ws.getValue("OP", 0));
        assertEquals(22, StartWithHug.ws.getValue("ED", 0));
        // The started BannerActivity is only recorded here, not created; tests build or open it
        // themselves.
        assertEquals(BannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noServerAddressFromListOrCacheOpensNothing() throws Exception {
        // With the server-info path missing and nothing cached, no banner opens.
        System.setProperty("withhug.url", "http://" + server.address + "/missing");
        assertNull(shadowOf(start()).getNextStartedActivity());
        // An empty cached server-info file is not accepted as an address either.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "withHUG_server_info.json").createNewFile();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void laterStartRewritesListFileOnlyWhenItsVersionChanges() throws Exception {
        start();
        String first = server.list;
        // Changing content without changing updates leaves the saved list untouched. Only bumping
        // updates from 3 to 4 rewrites it and stores fileVersion 4.
        server.list = first.replace("Happy Farm", "Happy Barn");
        start();
        assertEquals(first, read("withHUG_list.json"));
        server.list = server.list.replace("\"updates\": \"3\"", "\"updates\": \"4\"");
        start();
        assertEquals(server.list, read("withHUG_list.json"));
        assertEquals("4", StartWithHug.ws.getValue("fileVersion", ""));
    }

    @Test
    public void noBannerWhenOpUseIsOffABannerHasNoImageOrTheNumbersAreNoJson() throws Exception {
        String list = server.list;
        // op_use set to N suppresses the banner.
        server.list = list.replace("\"op_use\": \"Y\"", "\"op_use\": \"N\"");
        assertNull(shadowOf(start()).getNextStartedActivity());
        // Emptying one entry's banner address also stops the banner.
        server.list = list.replace("\"http://" + server.address + "/banner/op11.png\", \"icon\"", "\"\", \"icon\"");
        assertNull(shadowOf(start()).getNextStartedActivity());
        server.list = list;
        String api = server.api;
        // A non-JSON reply for the numbers also stops it. The final start with everything restored
        // opens a banner again, showing each edit alone caused its null.
        server.api = "<html>Not Found</html>";
        assertNull(shadowOf(start()).getNextStartedActivity());
        server.api = api;
        assertNotNull(shadowOf(start()).getNextStartedActivity());
    }

    // Opening banner

    @Test
    public void bannerShowsAssignedImageAndItsClickIsReportedAndOpensLink() throws Exception {
        // A one-second image delay lets the test see the activity before its image arrives,
        // showing the download does not block creation.
        server.delay = 1000;
        // Built directly rather than through WithHugHost.open, so no settle runs before the
        // empty-image check.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, shadowOf(start()).getNextStartedActivity()).setup().get();
        ImageView image = banner.findViewById(R.id.mainImage);
        assertNull(image.getDrawable());
        WithHugHost.settle();
        // This is the assigned opening image. Its click must report idx 12 with bannerCheck OP,
        // open the market link and finish the banner.
        assertEquals(Color.rgb(21, 101, 192), color(image));
        image.performClick();
        WithHugHost.settle();
        assertClickReport("12", "OP");
        assertEquals(Uri.parse("market://details?id=com.torrono.chess"), shadowOf(banner).getNextStartedActivity().getData());
        assertTrue(banner.isFinishing());
    }

    @Test
    public void bannerClosesByButtonOrBackAndTodaysFlagKeepsItClosed() throws Exception {
        BannerActivity banner = openBanner();
        banner.findViewById(R.id.closeBtn).performClick();
        assertTrue(banner.isFinishing());
        banner = openBanner();
        ((CheckBox) banner.findViewById(R.id.closeChkBox)).setChecked(true);
        back(banner);
        assertTrue(banner.isFinishing());
        assertNull(shadowOf(start()).getNextStartedActivity());
        assertTrue(server.reports.isEmpty());
    }

    // Ending dialog

    @Test
    public void backShowsEndingDialogWhoseClickIsReportedAndOpensLink() throws Exception {
        WithHugMainActivity main = start();
        // Consumes the banner intent so that the later lookup returns the market intent from the
        // dialog click.
        shadowOf(main).getNextStartedActivity();
        server.delay = 1000;
        // Back on the main activity shows the ending dialog instead of finishing.
        back(main);
        EndingDialog dialog = (EndingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Before you go: Road Racer", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        ImageView image = dialog.findViewById(R.id.gameImg);
        assertNull(image.getDrawable());
        WithHugHost.settle();
        // This is the dialog image for entry 22. Its click reports bannerCheck ED, dismisses the
        // dialog and leaves the main activity running.
        assertEquals(Color.rgb(173, 20, 87), color(image));
        image.performClick();
        WithHugHost.settle();
        assertClickReport("22", "ED");
        assertEquals(Uri.parse("market://details?id=com.torrono.racer"), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void endingCancelKeepsAppOkFinishesItAndEdUseOffFinishesAtOnce() throws Exception {
        WithHugMainActivity main = start();
        back(main);
        EndingDialog dialog = (EndingDialog) ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog; the app keeps running.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        back(main);
        dialog = (EndingDialog) ShadowDialog.getLatestDialog();
        // OK dismisses the dialog and finishes the main activity.
        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // With ed_use set to N, Back finishes at once and no dialog is shown.
        server.list = server.list.replace("\"ed_use\": \"Y\"", "\"ed_use\": \"N\"");
        main = start();
        back(main);
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Installed games

    @Test
    public void installedGameIsLaunchedAndBoardOpensWhenAllGamesAreInstalled() throws Exception {
        // With the app's own package these cover all four listed games. A banner click then opens
        // the board URL instead of a market link.
        install("com.torrono.puzzle", "com.torrono.racer", "com.torrono.farm");
        WithHugMainActivity main = start();
        BannerActivity banner = (BannerActivity) WithHugHost.open(main);
        banner.findViewById(R.id.mainImage).performClick();
        assertEquals(Uri.parse("http://" + server.address + "/bbs/list.php?bcode=withhug"),
                shadowOf(banner).getNextStartedActivity().getData());
        back(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.gameImg).performClick();
        // The dialog's game is installed, so its click launches that app rather than opening the
        // market.
        assertEquals("com.torrono.racer", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
