/*
 * Runs SSPDownloadService against a local StubHttpServer set up as the app's HTTP proxy, on a
 * faked connected Wi-Fi network. It checks the saved APK bytes, the DatabaseManager values the
 * service keeps and its last notification, and in the first test the dialog screen it opens. The
 * second test first seeds a half-written file and the stored address, total and progress. It then
 * checks that a restarted service completes that file. The static cancelled flag and the
 * DatabaseManager keys are shared between tests, so setUp resets the flag.
 */
package com.android.dazhihui.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.stock.DialogActivity;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.http.StubHttpServer;

/**
 * SSPDownloadService fetches an ad's APK from the HTTP stand-in (download.example), resumes a
 * part-done download with a Range request, and shows its progress in a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SSPDownloadServiceTest {
    /**
     * ad() appends a ?MD5= query to this address; the first test expects downloadUrl to equal it
     * without that query.
     */
    private static final String URL = "http://download.example/app/demo.apk";
    private StubHttpServer http;
    private Application app;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port; useAsProxy then routes the app's requests for
        // download.example to files under the data directory.
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        // The expected bytes come from the same file the server sends, so no test depends on its
        // size.
        apk = Files.readAllBytes(StubHttpServer.defaultDataDir().resolve("download.example/app/demo.apk"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service is given a connected Wi-Fi network to see when it checks connectivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The static flag outlives each test in the same JVM, so a cancel left by an earlier test
        // is cleared here.
        SSPDownloadService.cancelled = false;
    }

    @After
    public void stop() {
        http.stop();
    }

    private Ads ad() {
        Ads ads = new Ads();
        ads.material_type = 2;
        ads.native_material = new Native_Material();
        ads.native_material.app_name = "示例应用";
        ads.native_material.download_dest_url = URL + "?MD5=0123";
        return ads;
    }

    /** Starts the service as startDownload asks and lets it run until the file is complete. */
    private File download() throws Exception {
        // Under Robolectric, startDownload only records a service start; the recorded intent is
        // taken back out and the service is built from it by hand.
        assertTrue(SSPDownloadService.startDownload(app, ad(), false, true));
        Intent command = shadowOf(app).getNextStartedService();
        ServiceController<SSPDownloadService> controller = Robolectric.buildService(SSPDownloadService.class, command).create();
        // The connectivity broadcast is sent and the main looper idled before startCommand, so the
        // service has already seen the network when the command runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        controller.startCommand(0, 1);
        File file = new File(SSPDownloadService.getDownloadFilePath());
        // This loop polls at most 10 times. Each pass moves the main looper clock on by one second
        // for delayed posts and sleeps 300 ms for the worker thread. It stops early once the file
        // has the APK's length and "is_downloding" reads 0.
        for (int i = 0; i < 10 && !(file.length() == apk.length && DatabaseManager.getInstance().getInt("is_downloding") == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        final File done = file;
        // A last bounded wait of 10 s fails the test instead of returning a file that is still
        // partial.
        assertTrue(Stand.until(() -> done.length() == apk.length && DatabaseManager.getInstance().getInt("is_downloding") == 0, 10000));
        return file;
    }

    private String notificationText(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last notification is the one posted after the final progress update; its RemoteViews
        // is inflated into a FrameLayout so its TextViews can be read.
        Notification n = all.get(all.size() - 1);
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTheAdAppAndReportsItDone() throws Exception {
        File file = download();
        // the ?MD5= part is not part of the address
        assertEquals(URL, SSPDownloadService.downloadUrl);
        // The file takes its name from the last path segment of the URL.
        assertEquals("demo.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(apk.length, DatabaseManager.getInstance().getInt("sspApkUpdateTotal"));
        assertEquals("100%", notificationText(R.id.progress_text));
        assertEquals("示例应用安装包下载完成", notificationText(R.id.update_notification_text));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(11, dialog.getIntExtra("screenId", 0));
        assertEquals(file.getPath(), dialog.getStringExtra("ssp_app_path"));
    }

    @Test
    public void partDoneDownloadResumesWhereItStopped() throws Exception {
        // For a 1000-byte APK, half is 500, and bytes 500 to 999 are zeroed below.
        int half = apk.length / 2;
        File dir = new File(app.getFilesDir(), "download");
        dir.mkdirs();
        File file = new File(dir, "demo.apk");
        // the first half as a stopped download left it, with a wrong second half behind it
        byte[] old = Arrays.copyOf(apk, apk.length);
        Arrays.fill(old, half, old.length, (byte) 0);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(old);
        }
        // Together these three values describe the stopped download: its address, its total size,
        // and the bytes already written (half).
        DatabaseManager.getInstance().putString("sspApkDownloadUrl", URL);
        DatabaseManager.getInstance().putInt("sspApkUpdateTotal", apk.length);
        DatabaseManager.getInstance().putInt("sspApkUpdatePrpgress", half);
        // the service comes back (the system restarts it) and Wi-Fi is there again
        Robolectric.buildService(SSPDownloadService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the clock on 15 s lets any posts the service delayed by up to that long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // only a 206 reply from byte "half" on can mend the second half
        assertTrue(Stand.until(() -> {
            try {
                return Arrays.equals(apk, Files.readAllBytes(file.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        }, 10000));
        // Progress must reach the full length, 1000 in the example above.
        assertTrue(Stand.until(() -> DatabaseManager.getInstance().getInt("sspApkUpdatePrpgress") == apk.length, 5000));
    }
}
