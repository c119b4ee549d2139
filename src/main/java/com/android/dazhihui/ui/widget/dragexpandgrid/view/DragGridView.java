/*
 * Shows function items in a four-column grid that the user reorders by dragging a floating bitmap
 * copy of a cell. A drag starts either from a press held for dragResponseMs, armed in
 * dispatchTouchEvent, or from an outside startDrag call. Both paths hide the real cell and add the
 * copy to the WindowManager as an overlay that takes no touches. While editing, onTouchEvent moves
 * the overlay, reorders the adapter when the finger crosses another cell and posts auto-scroll
 * steps, and shift animations play on the next pre-draw. initData must run first, because it
 * creates the adapter that updateData, resetDrag and the cancel path use.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.dragexpandgrid.adapter.DragGridAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
	private Context context;
	
    /** 
     * 正在拖拽的position 
     */  
    private int dragPosition;  
      
    /** 
     * 手指按下去的那一刻的X坐标 
     */  
    private int downX;  
      
    /** 
     * 手指按下去的那一刻的Y坐标 
     */  
    private int downY;  
      
    /** 
     * 手指移动的那一刻的X坐标 
     */  
    private int moveX;  
      
    /** 
     * 手指移动的那一刻的Y坐标 
     */  
    private int moveY;  
      
    /** 
     * 状态栏的高度 
     */  
    private int statusBarHeight;  
      
    /** 
     * 按下点相对item的偏移量，以及DragGridView相对屏幕的偏移量 
     */  
    private int grabOffsetX, grabOffsetY, rawOffsetX, rawOffsetY;  
      
    /**
     * dragReady is set only by the delayed runnable in startDrag. offsetsCaptured then lets the
     * first ACTION_MOVE after it recompute the grab and raw offsets exactly once. Both flags are
     * cleared on up and on cancel.
     */
    private boolean dragReady;
    private boolean offsetsCaptured;
  
    /** 
     * 用于拖拽的镜像ImageView 
     */  
    private ImageView dragImageView;  
      
    /**
     * This is the layout that hosts the removal snapshot. It is null until setDeletAnimView is
     * called.
     */
    private DragGridLayout container;
    /**
     * dragImageParams is kept so that moveDragImage can shift the same overlay with
     * updateViewLayout instead of adding a new view.
     */
    private WindowManager windowManager;  
    private WindowManager.LayoutParams dragImageParams;  
    /** 
     * 用来处理是否为长按的Handler 
     */  
    private Handler handler;  
      
    /** 
     * 触发拖拽的等待时长，默认是100毫秒 
     */  
    private long dragResponseMs = 100;  
      
    /** 
     * 是否可以拖拽，默认不可以 
     */  
    private boolean editing = false;
      
    /** 
     * 上边缘，越过此边缘将导致GridView滚动 
     */  
    private int scrollUpEdge;  
      
    /** 
     * 下边缘，越过此边缘将导致GridView滚动 
     */  
    private int scrollDownEdge;  
      
    /** 
     * 要拖拽的view 
     */  
    private View dragView;  
      
    /** 
     * 正在拖拽的item对应的Bitmap 
     */  
    private Bitmap dragBitmap;  
      
    /**
     * Receives edit-mode queries and changes, plus a notice after each swap and each removal.
     */
    private CustomGroup dragCallback;  
      
    /**
     * Set to false while a shift animation plays, so updateDragTarget makes no further reorder
     * until it ends.
     */
    private boolean swapEnabled = true;  
      
    /**
     * Mirrors the column count so that animateShift can find where rows wrap. It stays -1 only
     * until the constructor sets 4.
     */
    private int numColumns = -1;  
      
    private DragGridAdapter adapter;

	/**
	 * Backing list for the adapter. initData and updateData clear and refill it rather than
	 * replacing it, so the reference returned by getEditList stays the same object.
	 */
	private ArrayList<FunctionItemInfo> editList = new ArrayList<FunctionItemInfo>();
	
	/**
	 * The context must be an Activity, because getStatusBarHeight casts it to read the window
	 * frame. The status bar height is read once, here.
	 */
	public DragGridView(Context context, CustomGroup dragCallback){
		super(context);
		this.context = context;
		this.dragCallback = dragCallback;
		setNumColumns(4);   
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
        statusBarHeight = getStatusBarHeight(context);  
		handler = new Handler();
	}
	/**
	 * Only a DragGridAdapter is accepted. The typed reference is the object on which reorderItems,
	 * setHidePosition and resetState are called.
	 */
	@Override  
    public void setAdapter(ListAdapter adapter) {  
        super.setAdapter(adapter);  
        if(adapter instanceof DragGridAdapter)  
            this.adapter = (DragGridAdapter) adapter;  
        else   
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");  
    }  
      
    @Override  
    public void setNumColumns(int numColumns) {  
        super.setNumColumns(numColumns);  
        this.numColumns = numColumns;  
    }  
      
    /**
     * Passing AT_MOST with Integer.MAX_VALUE >> 2 lets the grid measure tall enough for all of its
     * rows. The shift keeps the size inside the bits of a MeasureSpec that are not taken by the
     * mode.
     */
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
    /** 
     * 设置响应拖拽的毫秒数，默认是100毫秒 
     * @param dragResponseMs 
     */  
    public void setDragResponseMS(long dragResponseMs) {  
        this.dragResponseMs = dragResponseMs;  
    }  
  
    /**
     * Runs before the children and onTouchEvent. It arms the long press, records offsets and
     * manages edit mode before normal dispatch.
     */
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        switch (ev.getAction()) {  
        	
        case MotionEvent.ACTION_DOWN:{  
        	downX = (int) ev.getX();
        	downY = (int) ev.getY();
        	// A press on empty space is consumed without reaching super, so it has no effect.
        	int loc = pointToPosition(downX, downY);
        	if(loc == AdapterView.INVALID_POSITION){
        		return true;
        	}
        	// In edit mode, pressing any cell other than the dragged one leaves edit mode through
        	// the callback and consumes the event.
        	if(dragCallback.isEditMode() && loc != dragPosition){
        		if(loc != dragPosition){
        			dragCallback.setEditMode(false, 0);
        			return true;
        		}
        		break;
        	}
        	//手指按在正在拖动的view上
        	if(dragCallback.isEditMode() && loc == dragPosition){
        		break;
        	}
        	// The long press fires only if neither ACTION_UP nor a move outside the pressed cell
        	// removes it within dragResponseMs.
        	handler.postDelayed(longPressRunnable, dragResponseMs);                	
        	// The pressed item becomes the drag position, so the snapshot and offsets come from it.
        	dragPosition = loc;
        	// getChildAt takes an index among the visible children, so the first visible position
        	// is subtracted. For example, position 9 with first visible 4 gives child 5.
        	dragView = getChildAt(dragPosition - getFirstVisiblePosition());  
        	// The grab offset is the finger's place inside the cell, and the raw offset is the
        	// grid's origin on screen. For example, downY 130, cell top 100 and rawY 530 give
        	// grabOffsetY 30 and rawOffsetY 400.
        	grabOffsetY = downY - dragView.getTop();
        	grabOffsetX = downX - dragView.getLeft();
        	rawOffsetY = (int) (ev.getRawY() - downY);
        	rawOffsetX = (int) (ev.getRawX() - downX);  
        	// Auto-scroll triggers in the top and bottom fifths of the grid. A height of 500 gives
        	// edges at 100 and 400.
        	scrollUpEdge = getHeight() / 5;
        	scrollDownEdge = getHeight() * 4 / 5;

        	// The snapshot is taken now so that longPressRunnable can show it without drawing the
        	// cell again.
        	dragView.setDrawingCacheEnabled(true);  
        	// 获得item的镜像  
        	dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());  
        	// 释放绘图缓存  
        	dragView.destroyDrawingCache();  
        	// 请求GridView以及包含它的所有ViewGroup都不要拦截TouchEvent  
        	getParent().requestDisallowInterceptTouchEvent(true);  
        	// Returning here skips super.dispatchTouchEvent, so neither onTouchEvent nor the
        	// children receive this down event.
        	return true;
        }  
        case MotionEvent.ACTION_UP: {
        	// 如果没有进入拖拽模式，或者迅速松手，直接移除等待的Runnable即可  
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);  
        	break;  
        }  
        case MotionEvent.ACTION_MOVE: {   
        	int moveX = (int) ev.getX();
        	int moveY = (int) ev.getY();
        	
        	// A drag begun by startDrag has no offsets from a down event on this grid, so the
        	// first move supplies them from its own coordinates.
        	if(dragReady && !offsetsCaptured){
        	      	dragView = getChildAt(dragPosition - getFirstVisiblePosition());  
	                		grabOffsetY = moveY - dragView.getTop();
	                		grabOffsetX = moveX - dragView.getLeft();
	                		rawOffsetY = (int) (ev.getRawY() - moveY);
	                		rawOffsetX = (int) (ev.getRawX() - moveX);  
	                		offsetsCaptured = true;
        	}
        	// Moving off the pressed cell before the delay ends cancels the pending long press. A
        	// null dragView also counts as outside.
        	if(!isInsideView(dragView, moveX, moveY)){
        		handler.removeCallbacks(longPressRunnable);
        	}
        	
        	break;
        }
        case MotionEvent.ACTION_CANCEL: {
        	// CANCEL ends any drag, resets the adapter and leaves edit mode, besides stopping both runnables.
        	finishDrag((int) ev.getX(), (int) ev.getY());
        	editing = false;
        	dragReady = false;
        	offsetsCaptured = false;
        	getParent().requestDisallowInterceptTouchEvent(false);
        	adapter.resetState();
            cancelDrag();  
            handler.removeCallbacks(longPressRunnable);  
            handler.removeCallbacks(autoScrollRunnable);  
        	break;
        }  
        default:
        }  
        return super.dispatchTouchEvent(ev);  
    }  

    /**
     * Waits a fixed 100 ms, not dragResponseMs, and then treats the given position as pressed. An
     * INVALID_POSITION does nothing.
     */
    public void startDrag(final int position, final MotionEvent event){
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dragPosition = position;
				if(dragPosition != AdapterView.INVALID_POSITION){
					dragReady = true;
                		// Marks the item as the adapter's edit position before the cell is
                		// captured in beginDrag.
                		adapter.setEditPosition(dragPosition);
                		
	                	downX = (int) event.getX();
	                	downY = (int) event.getY();
                		dragView = getChildAt(dragPosition - getFirstVisiblePosition());
                		beginDrag();
				}
			}
		}, 100);
    }
    
	private void beginDrag() {
		// Removing any earlier overlay first means only one drag image is attached to the window
		// at a time.
		removeDragImage2();
		editing = true;
		// Either child may be absent from the cell layout, hence the null checks. The delete icon
		// and the theme tint are applied before the snapshot so that the bitmap includes them.
		ImageView delEtImageView = (ImageView) dragView.findViewById(R.id.delet_iv);
		LinearLayout editLinearLayout = (LinearLayout) dragView.findViewById(R.id.edit_ll);
		if(delEtImageView != null){
			delEtImageView.setVisibility(View.VISIBLE);
		}
		if(editLinearLayout != null){
			// Themes other than WHITE and BLACK leave the background unchanged.
			if(AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE){
				editLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
			}else if(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK){
				editLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.function_icon_selected));
			}
		}
		dragView.setDrawingCacheEnabled(true);  
		dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());  
		dragView.destroyDrawingCache();  
		// Only the real cell's edit area goes back to transparent; the tinted look stays in the
		// bitmap.
		if(editLinearLayout != null){
			editLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		dragImageParams = new WindowManager.LayoutParams();
		dragImageParams.format = PixelFormat.RGBA_8888;  
		dragImageParams.gravity = Gravity.LEFT | Gravity.TOP;  
		int[] position = new int[2];
		dragView.getLocationOnScreen(position);
		dragImageParams.x = position[0]; 
		// The overlay starts exactly over the cell. The status bar height is subtracted in the
		// same way that moveDragImage does.
		dragImageParams.y = position[1] - statusBarHeight;
		dragImageParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		dragImageParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		// FLAG_NOT_TOUCHABLE lets every touch pass through the overlay to the grid underneath.
		dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
		        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;  
		dragImageView = new ImageView(getContext());  
		if(AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE){
			dragImageView.setBackgroundColor(context.getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
		}else if(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK){
			dragImageView.setBackgroundColor(context.getResources().getColor(R.color.function_icon_selected));
		}
		dragImageView.setImageBitmap(dragBitmap);  
		windowManager.addView(dragImageView, dragImageParams);  
		// INVISIBLE rather than GONE keeps the cell's slot in the layout.
		dragView.setVisibility(View.INVISIBLE);  
		 
	} 
    
	/**
	 * The bounds are in grid coordinates and include both edges. With left 0 and width 100, x from
	 * 0 to 100 counts as inside.
	 */
	private boolean isInsideView(View v, int x, int y){
		if(v == null){
			return false;
		}
		int left = v.getLeft();
		int top = v.getTop();
		if(x < left || x > (left +v.getWidth())){
			return false;
		}
		if(y < top || y > (top + v.getHeight())){
			return false;
		}
		return true;
	}
	
    /**
     * Takes over only while editing with an overlay attached; otherwise normal GridView handling
     * applies. In that state every action returns true, so the GridView's own scrolling and clicks
     * don't run during a drag.
     */
    @Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        if (editing && dragImageView != null) {  
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:  
            case MotionEvent.ACTION_CANCEL: {  
                // 拖拽停止之后，移除item镜像，并将隐藏的item显示出来  
                int uX = (int) ev.getX();
                int uY = (int) ev.getY();
                finishDrag(uX, uY);  
                editing = false;  
                dragReady = false;  
                offsetsCaptured = false;
                // 解除请求GridView以及包含它的所有ViewGroup都不要拦截TouchEvent的请求  
                getParent().requestDisallowInterceptTouchEvent(false);  
                break;  
            }  
            case MotionEvent.ACTION_MOVE: {  
                moveX = (int) ev.getX();  
                moveY = (int) ev.getY();  
                moveDragImage(moveX, moveY);  
                // 此刻手指正在移动，让GridView以及包含它的所有ViewGroup都不要拦截TouchEvent                  
                getParent().requestDisallowInterceptTouchEvent(true);  
                return true;  
            }  
            }  
            return true;  
        }  
          
        return super.onTouchEvent(ev);  
    }  
      
    /** 
     * 取消拖拽
     */  
    public void cancelDrag(){  
    	// Unlike finishDrag, this does not make the hidden cell visible again or clear the
    	// adapter's hide position.
    	removeDragImage2();
    	dragCallback.setEditMode(false, 0);  
    }  

    /** 
     * 创建拖动的镜像 
     * @param bitmap 
     * @param downX 
     * @param downY 
     */  
    private void showDragImage(Bitmap bitmap, int downX, int downY) {  
        // The finger position minus the grab offset plus the grid's screen origin gives the cell's
        // corner on screen. For example, downX 130, grabOffsetX 30 and rawOffsetX 20 give x 120,
        // which is the cell's left edge of 100 plus the grid's left of 20.
        dragImageParams = new WindowManager.LayoutParams();  
        dragImageParams.format = PixelFormat.RGBA_8888;  
        dragImageParams.gravity = Gravity.LEFT | Gravity.TOP;  
        dragImageParams.x = downX - grabOffsetX + rawOffsetX;  
        dragImageParams.y = downY - grabOffsetY + rawOffsetY - statusBarHeight;  
        dragImageParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        dragImageParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  
                  
        dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;  
        removeDragImage2();  
        this.dragImageView = new ImageView(getContext());  
        if(AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE){
			dragImageView.setBackgroundColor(context.getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
		}else if(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK){
			dragImageView.setBackgroundColor(context.getResources().getColor(R.color.function_icon_selected));
		}
        dragImageView.setImageBitmap(bitmap);  
        windowManager.addView(dragImageView, dragImageParams);  
    }  
    /** 
     * 移除拖拽项
     */  
	private void removeDragImage2() {
		// The null check makes repeated calls harmless. Nulling the field also makes onTouchEvent
		// stop treating the grid as dragging.
		if (dragImageView != null) {
			Functions.logDebug("home", "removeDragImage()");
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}  
      
    /** 
     * 拖动item,在里面实现了item镜像的位置更新，item的相互交换以及GridView的自行滚动 
     */  
    private void moveDragImage(int moveX, int moveY) {  
        // Uses the same position formula as showDragImage. Each move then tries a swap and posts
        // one auto-scroll step.
        dragImageParams.x = moveX - grabOffsetX + rawOffsetX;  
        dragImageParams.y = moveY - grabOffsetY + rawOffsetY - statusBarHeight;  
        windowManager.updateViewLayout(dragImageView, dragImageParams);// 更新镜像的位置 
        updateDragTarget(moveX,moveY);  
        // GridView的自行滚动  
        handler.post(autoScrollRunnable);  
    }  

    /** 
     * 自定义的Runnable，用来处理长按后的相关逻辑 
     */  
    private Runnable longPressRunnable = new Runnable() {  
  
        // Uses the dragView, bitmap and down point that ACTION_DOWN stored. Setting editing here
        // hands the following moves to onTouchEvent.
        @Override  
        public void run() {  
        	editing = true;
        	dragView.setVisibility(View.INVISIBLE);
        	showDragImage(dragBitmap, downX, downY);  
        }  
    };  
      
    /** 
     * 处理拖动过程中item的交换，并在下一次绘制前播放移动动画 
     * @param moveX 
     * @param moveY 
     */  
    private void updateDragTarget(int moveX, int moveY ){  
        // No swap happens on the same cell, on empty space, while an animation runs, or when the
        // target is the last index of editList.
        int targetPosition = pointToPosition(moveX,moveY);  
        if(targetPosition == dragPosition || targetPosition == AdapterView.INVALID_POSITION){  
            return ;  
        }  
        
        // 动画进行中或目标为最后一项时不交换
        if(!swapEnabled || targetPosition==editList.size()-1){
        	return;
        }
        
        adapter.reorderItems(dragPosition,targetPosition);  
        dragCallback.onItemSwapped(dragPosition, targetPosition);
        
        // The target slot is hidden because the dragged item now sits there while the overlay
        // stands in for it.
        adapter.setHidePosition(targetPosition);  
        final ViewTreeObserver observer = getViewTreeObserver();  
        final int target = targetPosition;  
        // Animating on the next pre-draw lets the views take their new positions first. The
        // animators then run from the old offsets back to zero. dragPosition changes only then,
        // and the listener removes itself so it runs once.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
            @Override  
            public boolean onPreDraw() {  
                observer.removeOnPreDrawListener(this);  
                animateShift(dragPosition, target);  
                dragPosition = target;  
                return true;  
            }  
        });  
    }  
  
    
   /**
    * Both axes play together. Duration and interpolator come from the set that animateShift wraps
    * around this one.
    */
   private AnimatorSet buildShiftAnimation(View v,float startTranslationX,float endTranslationX,float startTranslationY,float endTranslationY){
		   ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationX",startTranslationX, endTranslationX);  
		   ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "translationY",startTranslationY, endTranslationY);  
		   AnimatorSet set = new AnimatorSet();  
		   set.playTogether(animator1, animator2);  
		   return set;
   }
   
    
    /** 
     * 播放从dragPosition到targetPosition之间各item的移动动画 
     * @param dragPosition 
     * @param targetPosition 
     */  
    private void animateShift(final int dragPosition,final int targetPosition){  
        // For a forward move, each index from dragPosition to target-1 slides in from one cell to
        // its right. The last column instead comes from the next row's start. With 4 columns and a
        // drag from 1 to 6, i=3 starts 3 widths left and 1 height down. A backward move mirrors
        // this for the first column.
        AnimatorSet set = null;
        List<Animator> list = new LinkedList<Animator>();
        final boolean isForward = targetPosition > dragPosition ? true : false; 
        if(isForward){
        	for(int i=dragPosition;i<targetPosition;i++){
        		View nextView = getChildAt(i - getFirstVisiblePosition());
        		Functions.log(i+"");
        		if(((i+1)%numColumns)==0){
        			set = buildShiftAnimation(nextView, -nextView.getWidth()*(numColumns-1), 0, nextView.getHeight(), 0);
        		}else{
        			set = buildShiftAnimation(nextView, nextView.getWidth(), 0, 0, 0);
        		}
        		list.add(set);
        	}
        }else{
        	for(int i=dragPosition;i>targetPosition;i--){
        		View nextView = getChildAt(i - getFirstVisiblePosition());
        		// Adding numColumns before the modulo gives the same result as i % numColumns for
        		// the indexes this loop visits.
        		if(((i+numColumns)%numColumns)==0){
        			set = buildShiftAnimation(nextView, nextView.getWidth()*(numColumns-1), 0, -nextView.getHeight(), 0);
        		}else{
        			set = buildShiftAnimation(nextView, -nextView.getWidth(), 0, 0, 0);
        		}
        		list.add(set);
        	}
        }
        set = new AnimatorSet();
        set.playTogether(list);
        // Swaps stay blocked for these 300 ms through swapEnabled, which the listener clears at
        // start and restores at end.
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());  
        set.addListener(new AnimatorListenerAdapter() {  
  
            @Override  
            public void onAnimationStart(Animator arg0) {  
                swapEnabled = false;    
            }  
              
            @Override  
            public void onAnimationEnd(Animator arg0) {    
                swapEnabled = true;  
            }  
        });  
        set.start();
    }
    
    private void finishDrag(final int uX, final int uY){
    	View dragViewStop = null;
    	// Shows the cell now at dragPosition, clears the adapter's hidden slot and drops the
    	// overlay, ending the visual drag.
    	dragViewStop = getChildAt(dragPosition - getFirstVisiblePosition());
        if(dragViewStop != null){
        	dragViewStop.setVisibility(View.VISIBLE);  
        }
    	adapter.setHidePosition(AdapterView.INVALID_POSITION);  
        removeDragImage2();
    }
    
	/** 
	 * 获得状态栏的高度 
	 * @param context 
	 * @return 
	 */  
	private int getStatusBarHeight(Context context) {  
	    // The top of the visible display frame is tried first. If it is 0, the height is taken
	    // from the platform's internal status_bar_height dimension, looked up by reflection. Any
	    // exception is logged and 0 is returned.
	    Rect frame = new Rect();  
	    ((Activity)context).getWindow().getDecorView()  
	            .getWindowVisibleDisplayFrame(frame);  
	    int statusHeight = frame.top;  
	    if (statusHeight == 0){
	        try {  
	            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");  
	            Object dimenInstance = dimenClass.newInstance();  
	            int heightResId = Integer.parseInt(dimenClass.getField("status_bar_height")  
	                    .get(dimenInstance).toString());  
	            statusHeight = context.getResources().  
	                    getDimensionPixelSize(heightResId);  
	        } catch (Exception e) {  
	        	Functions.printException(e);
	        }  
	    }  
	    return statusHeight;  
	}  
		
		/**
		 * Clearing and refilling keeps editList as the same list object. A new adapter is built
		 * over it and stored by the overridden setAdapter.
		 */
		public void initData(ArrayList<FunctionItemInfo> list){
			editList.clear();
			editList.addAll(list);
			adapter = new DragGridAdapter(context, editList, this);
			setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		public ArrayList<FunctionItemInfo> getEditList(){
			return editList;
		}

		/**
		 * Reuses the adapter made by initData and resets its state before the refresh.
		 */
		public void updateData(ArrayList<FunctionItemInfo> list) {
			editList.clear();
			editList.addAll(list);
			adapter.resetState();
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * The callback is notified at once, before the animation ends and before the adapter drops
		 * the item.
		 */
		public void removeItem(int pos, FunctionItemInfo item){
			animateRemove(pos);
			dragCallback.onItemRemoved(pos, item);
		}
		
	/**
	 * The real cell is hidden while a snapshot flies to the last cell, shrinking to half size and
	 * fading over 500 ms. For example, removing index 2 of 8 moves it to 7, removes 7, then
	 * animates indexes 2 to 6 into place after the next layout.
	 */
	private void animateRemove(final int position) {
		final View view = getChildAt(position);
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.destroyDrawingCache();
		final ImageView mageView = new ImageView(context);
		mageView.setImageBitmap(bitmap);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.addView(mageView, layoutParams);
		// lastPos is fixed before removal, so it indexes the item that is about to go.
		final int lastPos = editList.size() - 1;
		AnimatorSet animatorSet = buildRemoveAnimation(position, lastPos,
				view, mageView);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mageView.setVisibility(View.GONE);
				mageView.clearAnimation();
				container.removeView(mageView);
				adapter.reorderItems(position, lastPos);
				adapter.removeItem(lastPos);
				final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
				viewTreeObserver
						.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								viewTreeObserver.removeOnPreDrawListener(this);
								animateShift(position, lastPos);
								return true;
							}
						});
			}

			@Override
			public void onAnimationStart(Animator animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		animatorSet.start();
	}
	
    /**
     * The translation runs from the removed cell's left and top to the last cell's left and top,
     * both read in grid coordinates, and is applied to the snapshot placed in the container.
     */
    private AnimatorSet buildRemoveAnimation(int position,int lastPos,View view,ImageView mageView){
    	int curX = (int) view.getLeft();
    	int curY = (int) view.getTop();
    	View ivView = getChildAt(lastPos);
    	int x = ivView.getLeft();
    	int y = ivView.getTop();
		
		ObjectAnimator aTraX = ObjectAnimator.ofFloat(mageView, "translationX",curX, x);
		ObjectAnimator aTraY = ObjectAnimator.ofFloat(mageView, "translationY",curY, y);
		
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(mageView, "scaleX",1.0f, 0.5f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(mageView, "scaleY", 1.0f,0.5f);  
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mageView, "alpha",1.0f, 0.0f);  
        AnimatorSet set = new AnimatorSet();  
        set.playTogether(aTraX, aTraY, scaleX,scaleY,alpha);
        return set;
    }
	
    
    /**
     * DragGridLayout's constructor calls this with itself.
     */
    public void setDeletAnimView(DragGridLayout dragView){
    	container = dragView;
    }
    
    /** 
     * 处理滚动 
     */  
    private Runnable autoScrollRunnable = new Runnable() {  
		// Below the lower edge the grid scrolls 20 px, and above the upper edge it scrolls -20 px.
		// Either way it reposts after 25 ms, and between the edges it stops. With height 500,
		// moveY 450 keeps scrolling down.
		@SuppressLint("NewApi")
		@Override  
        public void run() {  
            if(getFirstVisiblePosition()==0||getLastVisiblePosition()==getCount()-1){  
                handler.removeCallbacks(autoScrollRunnable);  
            }  
            int speed = 0;  
            if(moveY > scrollDownEdge){  
                speed = 20;  
                handler.postDelayed(autoScrollRunnable, 25);  
            }else if(moveY <  scrollUpEdge){  
                speed = -20;  
                handler.postDelayed(autoScrollRunnable, 25);  
            } else {  
                handler.removeCallbacks(autoScrollRunnable);  
            }  
            smoothScrollBy(speed,10);  
        }  
    }; 
	
	public void resetDrag(){
		// -1 equals AdapterView.INVALID_POSITION, so no cell stays hidden.
		adapter.setHidePosition(-1);
	}
	
	public void cleanupDrag(){
		// Removes only the overlay; drag flags and edit mode stay unchanged.
		removeDragImage2();
	}
}
