/*
 * Routes a user to one of several screens based on five status flags held in static fields, which
 * applyStatusFlags fills from a character array and then acts on at once. routeByStatus either
 * opens XwrTradeMenu, shows a counter-only notice, or shows an intro dialog whose confirm button
 * leads to XwrZxsx or, through startSignFlow and routeToSignFlow, to a further choice. Every
 * dialog goes through showMessageDialog, so the context passed in must be an Activity. Two
 * separate helpers map margin type codes to names and shift a date by a number of days.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XwrSignRouter {
    /**
     * The five flags are process-wide static state. They keep their values between calls, and the
     * dialog listeners read them when the user taps, not when the dialog is built.
     */
    public static boolean personalClient = true;
    public static boolean xwrSigned = false;
    public static boolean riskEvaluated = false;
    public static boolean riskQualified = false;
    public static boolean creditAuthorized = false;

    /**
     * Position 0 sets xwrSigned, 1 sets personalClient, 2 sets riskEvaluated, 3 sets riskQualified
     * and 4 sets creditAuthorized. Each is true only for the character '1'. A shorter array leaves
     * the remaining flags as earlier calls set them; for example, "10" updates only the first two.
     * A null or empty array returns before any routing.
     */
    public static void applyStatusFlags(Context context, char[] status) {
        if (status == null || status.length == 0) {
            return;
        }
        // 每一位为 '1' 时置位对应的标志
        if (status.length > 0) {
            xwrSigned = (status[0] == '1');
        }
        if (status.length > 1) {
            personalClient = (status[1] == '1');
        }
        if (status.length > 2) {
            riskEvaluated = (status[2] == '1');
        }
        if (status.length > 3) {
            riskQualified = (status[3] == '1');
        }
        if (status.length > 4) {
            creditAuthorized = (status[4] == '1');
        }
        routeByStatus(context);
    }

    private static void routeByStatus(final Context context) {
        // 三个标志全满足
        if (xwrSigned && riskEvaluated && creditAuthorized) {
            if (personalClient) {
                Intent i = new Intent();
                i.setClass(context, XwrTradeMenu.class);
                context.startActivity(i);
            }
            return;
        }

        // 非全满足
        if (!personalClient) {
            // 非个人 → 柜台办理提示
            showMessageDialog("信息提示", "非个人客户，需柜台办理授信操作！ ",
                "确认", null, null, null, null, context);
            return;
        }

        // 个人客户 → 根据缺失走不同流程
        showMessageDialog("信息提示",
            "尊敬的客户，您好！参与小微融业务前我司要先对您进行征信授信，征信授信可以通过菜单“征信授信”自动完成，点击“确认”后将进入征信授信流程。",
            "确认", null, new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (riskEvaluated) {
                        // 已风评：风险等级不合格时先确认是否继续
                        if (riskQualified) {
                            startSignFlow(context);
                        } else {
                            showMessageDialog("信息提示",
                                "您的风险等级过低，不适合参与小微融业务，您确定继续吗？",
                                "确认", "取消", new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        startSignFlow(context);
                                    }
                                }, new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        // 取消，不继续
                                    }
                                }, null, context);
                        }
                    } else {
                        // 未风评：跳转到 XwrZxsx type=1
                        Bundle bundle = new Bundle();
                        // This screen gets type 1 for a user without a risk evaluation.
                        // routeToSignFlow sends type 2 to the same screen.
                        bundle.putInt("type", 1);
                        Intent intent = new Intent();
                        intent.setClass(context, XwrZxsx.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }, null, null, context);
    }

    /**
     * Package-level entry into routeToSignFlow. It is used here after the risk check passes, or
     * after the user confirms continuing despite a low risk level.
     */
    static void startSignFlow(Context context) {
        routeToSignFlow(context);
    }

    private static void routeToSignFlow(final Context context) {
        // Both button listeners share one Intent and one Bundle. They are final so the anonymous
        // classes can capture them, and only the tapped button fills them.
        final Intent i = new Intent();
        final Bundle bundle = new Bundle();
        if (xwrSigned) {
            if (creditAuthorized) {
                // 直接进交易菜单
                i.setClass(context, XwrTradeMenu.class);
                context.startActivity(i);
            } else {
                // 提示重新授信或跳过授信
                showMessageDialog("信息提示", "您已做过征信授信，可直接进协议签署。",
                    "重新授信", "跳过授信", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            bundle.putInt("type", 2);
                            i.setClass(context, XwrZxsx.class);
                            i.putExtras(bundle);
                            context.startActivity(i);
                        }
                    },
                    new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // The extras for CashBaoQuirys are a fixed id, a screen title and the
                            // isxwrsign flag set to true.
                            bundle.putInt("id_Mark", 12376);
                            bundle.putString("name_Mark", "小微融协议签署");
                            bundle.putBoolean("isxwrsign", true);
                            i.setClass(context, CashBaoQuirys.class);
                            i.putExtras(bundle);
                            context.startActivity(i);
                        }
                    }, null, context);
            }
        } else {
            bundle.putInt("type", 2);
            i.setClass(context, XwrZxsx.class);
            i.putExtras(bundle);
            context.startActivity(i);
        }
    }

    /**
     * The caption, each button and the dismiss listener are set only when given, so passing null
     * leaves that part of BaseDialog at its default. The cast needs context to be an Activity; any
     * other Context throws ClassCastException.
     */
    private static void showMessageDialog(String caption, String content,
                                          String rightButton, String leftButton,
                                          BaseDialog.DialogListener rightListener, BaseDialog.DialogListener leftListener,
                                          BaseDialog.DialogListener cancelListener, Context context) {
        BaseDialog dialog = new BaseDialog();
        if (!TextUtils.isEmpty(caption)) {
            dialog.setTitle(caption);
        }
        dialog.setContentText(content);
        if (!TextUtils.isEmpty(rightButton)) {
            dialog.setRightButton(rightButton, rightListener);
        }
        if (!TextUtils.isEmpty(leftButton)) {
            dialog.setLeftButton(leftButton, leftListener);
        }
        if (cancelListener != null) {
            dialog.setDismissListener(cancelListener);
        }
        dialog.showInActivity((Activity) context);
    }

    /** 融资类型代码转名称 */
    public static String getMarginTypeName(String marginType) {
        // Codes "1", "2" and "3" map to names, and any other code comes back unchanged. equals is
        // called on marginType, so it must not be null.
        if (marginType.equals("1")) return "特定融";
        if (marginType.equals("2")) return "任意融";
        if (marginType.equals("3")) return "新股融";
        return marginType;
    }

    /** 日期 + N 天 */
    public static String addDaysToDate(String baseDate, String days) {
        // Returns null for a null argument, a day count that is not an integer, or a date that
        // cannot be parsed. Parse errors are also logged.
        if (baseDate == null || days == null) return null;
        int d;
        try { d = Integer.valueOf(days); } catch (Exception e) { return null; }
        Calendar cal = Calendar.getInstance();
        java.util.Date date = null;
        try {
            // Input containing a dash is read as yyyy-MM-dd and anything else as yyyyMMdd, but the
            // result is always yyyyMMdd.
            if (baseDate.contains("-")) {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(baseDate);
            } else {
                date = new SimpleDateFormat("yyyyMMdd").parse(baseDate);
            }
        } catch (ParseException e) {
            Functions.printException(e);
        }
        if (date == null) return null;
        cal.setTime(date);
        // Calendar is lenient by default, so a day past the month's end rolls over: day 30 plus 3
        // in a 31-day month gives day 2 of the next month. A negative count moves backwards.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + d);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }
}
