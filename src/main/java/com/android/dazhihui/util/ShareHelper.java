package com.android.dazhihui.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

/**
 * Shares a text and its link to WeChat: to a chat, or to the moments (朋友圈). It hands them to
 * WeChat's own share pages; without WeChat on the device it says so.
 */
public class ShareHelper {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String CHAT_PAGE = "com.tencent.mm.ui.tools.ShareImgUI";
    static final String MOMENTS_PAGE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper getInstance(Context context) {
        return new ShareHelper(context);
    }

    /** Shares text and url with title as subject; WeChat's share page takes the text (the picture is the thumbnail of the SDK form). */
    public void share(String text, Bitmap picture, String title, String url, boolean toMoments) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, toMoments ? MOMENTS_PAGE : CHAT_PAGE));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        intent.putExtra("Kdescription", text);
        send(intent, "您还没有安装微信");
    }

    private void send(Intent intent, String missing) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, missing, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shares text to Weibo's own share page (the picture is what the SDK form would attach). */
    public void shareToWeibo(String text, android.graphics.drawable.BitmapDrawable picture) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(intent, "您还没有安装微博");
    }

    /** Shares title and text to any app that takes a text (the system chooser). */
    public void shareToCircle(String title, String text, Bitmap picture) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(Intent.createChooser(intent, title), "没有可以分享的应用");
    }

    /** The activity's window as drawn now; withStatusBar false leaves the status bar's strip out. */
    public static Bitmap takeScreenshot(android.app.Activity activity, boolean withStatusBar) {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Rect frame = new android.graphics.Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int top = withStatusBar ? 0 : Math.max(0, Math.min(frame.top, root.getHeight() - 1));
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight() - top), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
        canvas.translate(0, -top);
        root.draw(canvas);
        return shot;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
