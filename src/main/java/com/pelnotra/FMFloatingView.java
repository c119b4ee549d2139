/*
 * Shows a draggable overlay window for the audio player held by FMAudioManager: an image that
 * opens a row of back, play/pause and exit buttons. The constructor measures the screen, works out
 * the top limit and window parameters, inflates the layout and adds itself to the window manager
 * at once. updateStatus copies the player's state and tag into the buttons, and release removes
 * the window. onInterceptTouchEvent records where a press starts and takes over the gesture once
 * the finger moves past a small threshold. onTouchEvent then moves the window through
 * updateViewPosition, and shorter taps reach onClick. The touch handlers share the raw finger
 * coordinates and the window position captured at the press.
 */
package com.pelnotra;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.tencent.avsdk.UserilvbManager;

public class FMFloatingView extends LinearLayout implements View.OnClickListener{

    /**
     * Kept for inflating, for resource lookups and for starting the browser page and the music
     * service.
     */
    private Context context;
    private WindowManager windowManager;
    /**
     * Obtained from UserilvbManager and then changed here; x and y are the window's pixel
     * position, read on each press and written on each drag step.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Raw screen coordinates of the press, then of the latest event; hasMoved and
     * updateViewPosition compare them.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private float rawX;
    private float rawY;
    /**
     * Window position at the press, clamped, which a drag offsets by the finger delta.
     */
    private int startX;
    private int startY;

    private View rootView = null;

    private boolean touchActive = false;

    /**
     * Held in portrait terms whatever the orientation at construction, so the landscape clamping
     * swaps which of the two limits x and y.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Chooses which clamping branch is used for the start and drag positions.
     */
    private int orientationMode = Configuration.ORIENTATION_PORTRAIT; // 屏幕方向

    /**
     * Smallest allowed window y, so the window cannot be dragged over the status bar.
     */
    private int minY;
    private int floatingHeight;
    private int floatingSize;

    private int dip40Offset;
    private int dip10Margin;
    private int dip52Offset;

    private View buttonLayout;
    private View floatingImage;
    private TextView backButton, playPauseButton, exitButton;
    private View divider1, divider2;

    public FMFloatingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FMFloatingView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    public FMFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    // 监听屏幕横竖屏切换
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the mode is recorded; the screen sizes are not measured again, because the
        // landscape branches already swap the axes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientationMode = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    private void init() {
        // The layout parameters must exist before initViews, which adds the window with them.
        initLayoutParams();
        initViews();
    }

    private void initLayoutParams() {
        dip40Offset = getResources().getDimensionPixelOffset(R.dimen.dip40);
        dip10Margin = getResources().getDimensionPixelOffset(R.dimen.dip10);
        dip52Offset = getResources().getDimensionPixelOffset(R.dimen.dip52);

        // Taken from the application instance rather than the constructor's context.
        windowManager = (WindowManager) DzhApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

        // 度量出屏幕的宽高
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        // Swaps the axes in landscape so width stays the portrait width: a 1920x1080 landscape
        // display gives screenWidth 1080 and screenHeight 1920.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = Configuration.ORIENTATION_LANDSCAPE;
            screenWidth = outSize.y;
            screenHeight = outSize.x;
        } else {
            screenWidth = outSize.x;
            screenHeight = outSize.y;
        }

        // 定位浮球前更新
        if (minY <= 0) {
            minY = AppConfig.getInstance().getStatusBarHeight();
        }
        if (minY <= 0) {
            minY = getStatusBarHeight();
        }
        // 再取不到就取个默认值
        if (minY <= 0) {
            minY = (int) context.getResources().getDimension(R.dimen.dip48);
        }
        floatingHeight = (int) context.getResources().getDimension(R.dimen.dip56) + 1;
        floatingSize = (int) context.getResources().getDimension(R.dimen.dip48);

        // 悬浮窗布局参数
        layoutParams = UserilvbManager.getInstance().getWindowManagerLayoutParams();
        // Overlay window type by API level: below KitKat or from M onward it is a system alert;
        // for KitKat through Lollipop it is a toast window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = dip52Offset;
        // Starts the window below the status bar, one icon size and a margin lower: for minY 72,
        // floatingSize 144 and margin 30, y is 246.
        layoutParams.y = minY + floatingSize + dip10Margin;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input stays with the app underneath; layout in screen makes x and
        // y screen-relative, matching the raw touch coordinates.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

    }

    private void initViews() {
        // Inflated without a parent and then added as this view's only child.
        rootView = LayoutInflater.from(context).inflate(R.layout.fm_floating_layout, null);
        buttonLayout = rootView.findViewById(R.id.fm_button_layout);
        floatingImage = rootView.findViewById(R.id.fm_floating_image);
        floatingImage.setOnClickListener(this);

        backButton = (TextView) rootView.findViewById(R.id.fm_back_btn);
        backButton.setOnClickListener(this);
        playPauseButton = (TextView) rootView.findViewById(R.id.fm_play_paust_btn);
        playPauseButton.setOnClickListener(this);
        exitButton = (TextView) rootView.findViewById(R.id.fm_exit_btn);
        exitButton.setOnClickListener(this);
        divider1 = rootView.findViewById(R.id.fm_divide_1);
        divider2 = rootView.findViewById(R.id.fm_divide_2);

        // The button row stays hidden until the floating image is tapped.
        buttonLayout.setVisibility(GONE);

        addView(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Building the view attaches it to the window manager right away, so each instance puts up
        // its own window until release() removes it.
        windowManager.addView(this, layoutParams);
        // Runs after the button lookups, which updateStatus needs.
        updateStatus();
    }

    // 获取手机状态栏高度
    private int getStatusBarHeight() {
        int statusHeight = 0;
        try {
            Resources res = context.getResources();
            // Looks up the platform's status_bar_height dimension by name; if the lookup throws, 0
            // is returned so the caller tries its next fallback.
            int titleId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = res.getDimensionPixelSize(titleId);
            Log.v("ilvb", "Status height:" + statusHeight);
        } catch (Exception e) {
            return 0;
        }
        return statusHeight;
    }

    /**
     * Playing or paused sets the play/pause label and white text; any other state greys the text
     * and leaves the label as it was. The back button and first divider appear only when the
     * player has a non-empty tag, which onClick opens.
     */
    public void updateStatus() {
        // Does nothing after release(), which nulls rootView.
        if (windowManager == null || rootView == null) {
            return;
        }
        Log.d("ilvb", "FMFloatingView updateStatus()");
        int playState = FMAudioManager.getInstance().getPlayState();
        if (playState == FMAudioManager.STATE_PLAYING || playState == FMAudioManager.STATE_PAUSED) {
            updatePlayText(playState);
            playPauseButton.setTextColor(0xFFFFFFFF);
        } else {
            playPauseButton.setTextColor(0xFF777777);
        }
        if (TextUtils.isEmpty(FMAudioManager.getInstance().getTag())) {
            backButton.setVisibility(GONE);
            divider1.setVisibility(GONE);
        } else {
            backButton.setVisibility(VISIBLE);
            divider1.setVisibility(VISIBLE);
        }
    }

    private void updatePlayText(int playState) {
        // Only called for playing or paused: while playing the button offers pause, otherwise
        // play.
        if (playState == FMAudioManager.STATE_PLAYING) {
            playPauseButton.setText("暂停");
        } else {
            playPauseButton.setText("播放");
        }
    }

    public void release() {
        // A second call does nothing, and after release updateStatus does nothing too, since both
        // check rootView.
        if (windowManager == null || rootView == null) {
            return;
        }
        Log.d("ilvb", "FMFloatingView release()");
        windowManager.removeView(this);
        rootView = null;
    }

    // 是否移动距离，以便于区分点击和拖拽
    private boolean hasMoved() {
        // Threshold is 10 raw pixels on either axis: a press at (100,200) and a finger at
        // (105,212) counts as moved, because dy is 12.
        if (Math.abs(rawX - downRawX) > 10 || Math.abs(rawY - downRawY) > 10) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-relative, so they stay valid while the window itself moves
        // under the finger.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;

                // The start is clamped to the same bounds updateViewPosition enforces: portrait x
                // within 0 to screenWidth minus view width and y within minY to screenHeight minus
                // view height, with the two screen limits swapped in landscape.
                startX = layoutParams.x;
                startY = layoutParams.y;
                if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
                    if (startX < 0) {
                        startX = 0;
                    } else if (startX > (screenWidth - getMeasuredWidth())) {
                        startX = screenWidth - getMeasuredWidth();
                    }
                    if (startY > screenHeight - getMeasuredHeight()) {
                        startY = screenHeight - getMeasuredHeight();
                    } else if (startY < minY) {
                        startY = minY;
                    }
                } else {
                    if (startX < 0) {
                        startX = 0;
                    } else if (startX > (screenHeight - getMeasuredWidth())) {
                        startX = screenHeight - getMeasuredWidth();
                    }
                    if (startY < minY) {
                        startY = minY;
                    } else if (startY > screenWidth - getMeasuredHeight()) {
                        startY = screenWidth - getMeasuredHeight();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the threshold the gesture is intercepted: the child gets a cancel and later
                // events go to onTouchEvent; below it the child keeps the gesture, so a tap still
                // clicks.
                if (hasMoved()) {
                    // 拦截之后，onTouchEvent()才能执行
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hasMoved()) {
                    // 拦截之后，onTouchEvent()才能执行
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also reached directly when the press lands on no clickable child, in which case dragging
        // starts without any threshold.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                return true;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                return true;
        }
        // Returns true for every action, including the press, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    // 更新悬浮窗在屏幕中的位置
    private void updateViewPosition() {
        // No move while the screen size is unknown.
        if (screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        // New position is the start plus the finger delta: start (52,246), press (80,300), finger
        // (180,500) gives (152,446) before clamping.
        float updateX = startX + (rawX - downRawX);
        float updateY = startY + (rawY - downRawY);
        if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
            if (updateX < 0) {
                updateX = 0;
            } else if (updateX > (screenWidth - getMeasuredWidth())) {
                updateX = screenWidth - getMeasuredWidth();
            }
            if (updateY > screenHeight - getMeasuredHeight()) {
                updateY = screenHeight - getMeasuredHeight();
            } else if (updateY < minY) {
                updateY = minY;
            }
        } else {
            if (updateX < 0) {
                updateX = 0;
            } else if (updateX > (screenHeight - getMeasuredWidth())) {
                updateX = screenHeight - getMeasuredWidth();
            }
            if (updateY < minY) {
                updateY = minY;
            } else if (updateY > screenWidth - getMeasuredHeight()) {
                updateY = screenWidth - getMeasuredHeight();
            }
        }
        // Fractions are truncated when stored into the integer window position.
        layoutParams.x = (int) updateX;
        layoutParams.y = (int) updateY;

        if (AppConfig.isTestBuild()) {
            Log.i("ilvb", "updateViewPosition mRawX=" + rawX + " mRawY=" + rawY + " w=" + screenWidth + " h=" + screenHeight +
                    " [x=" + layoutParams.x + ", y=" + layoutParams.y + "]");
        }
        // Applies the new position to the overlay window.
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fm_back_btn) {
            try {
                // The tag is passed to the browser page as its "nexturl" extra; any failure
                // starting it is only logged.
                String tag = FMAudioManager.getInstance().getTag();
                if (!TextUtils.isEmpty(tag) && context != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", tag);
                    Intent intent = new Intent();
                    intent.setClass(context, BrowserActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("ilvb", "FMFloatingView open back page failed", e);
            }
        } else if (id == R.id.fm_play_paust_btn) {
            FMAudioManager.getInstance().playOrPause(context);
        } else if (id == R.id.fm_exit_btn) {
            // If unbinding fails, a stop command is sent to the music service instead.
            boolean unBind = FMAudioManager.getInstance().unbindService();
            // 解绑失败时, 通过Intent通知service停止
            if (!unBind) {
                Intent intent = new Intent(context, MusicService.class);
                intent.setAction("com.pelnotra.music_service_command.stop");
                context.startService(intent);
            }

        } else if (id == R.id.fm_floating_image) {
            // The floating image toggles the button row.
            if (buttonLayout.getVisibility() == VISIBLE) {
                buttonLayout.setVisibility(GONE);
            } else {
                buttonLayout.setVisibility(VISIBLE);
            }
        }
    }
}
