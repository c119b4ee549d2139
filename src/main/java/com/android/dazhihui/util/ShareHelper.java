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
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
