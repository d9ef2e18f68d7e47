/*
 * Small always-on-top entry window built as a dialog. The constructor inflates the entry layout
 * and sets the window's type, gravity, size, alpha and flags, then creates a Handler that calls
 * back into this class. showAotmWindow and hideAotmWindow only post messages, so the real show and
 * hide run on that Handler's looper thread. A touch released inside the entry view opens the
 * service's picker, but only after setWindowService has been called. setSize and setGravity edit
 * the window layout parameters, and moving between vertical and horizontal edges swaps width and
 * height.
 */
package com.almero.server.aot;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AlwaysOnTopManagerWindow extends Dialog implements Handler.Callback 
{
    static final boolean DEBUG = true;
    static final String TAG = "AlwaysOnTopManagerService";

    AlwaysOnTopManagerService mAotmService = null;
    
	Window.Callback mWindowCallback;
	
    /**
     * Handler(Callback) binds to the constructing thread's Looper. It is created after initWindow,
     * so initWindow must not post messages.
     */
    final Handler mHandler;

    /**
     * Message codes that handleMessage recognises; any other value is reported as unhandled.
     */
    final static int MSG_SHOW_ENTRY_WINDOW	= 1010;
    final static int MSG_HIDE_ENTRY_WINDOW	= 1020;

    public AlwaysOnTopManagerWindow(Context context, int theme)
    {
        super(context, theme);

        initWindow();

        mHandler = new Handler(this);
    }

    /**
     * Returns the pixel width stored in the layout parameters, which initWindow sets from density.
     */
    public int getWidthSize()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        return attrs.width;
    }

    public int getHeightSize()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        return attrs.height;
    }

    public void setSize(int sizeWidth, int sizeHeight)
    {
        if(DEBUG) Log.v("AlwaysOnTopManagerService", "setSize: " + sizeWidth + ", " + sizeHeight);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = sizeWidth;
        attrs.height = sizeHeight;
        
        getWindow().setAttributes(attrs);
    }

    public void setGravity(int gravity)
    {
        if(DEBUG) Log.v("AlwaysOnTopManagerService", "setGravity: " + gravity);

        // Only the exact values Gravity.TOP or Gravity.BOTTOM count as vertical. The initial
        // LEFT|BOTTOM counts as horizontal, so changing from it to TOP turns a 67dp by 20dp window
        // into 20dp by 67dp.
        boolean oldIsVerticalMode = false;
        boolean newIsVerticalMode = false;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if( attrs.gravity == Gravity.TOP || attrs.gravity == Gravity.BOTTOM )
            oldIsVerticalMode = true;
        
        attrs.gravity = gravity;
        
        if( attrs.gravity == Gravity.TOP || attrs.gravity == Gravity.BOTTOM )
            newIsVerticalMode = true;

        // Switching between vertical and horizontal placement swaps the window dimensions
        if( oldIsVerticalMode != newIsVerticalMode )
        {
            int tmp = attrs.width;
            attrs.width = attrs.height;
            attrs.height = tmp;
            if(DEBUG) Log.v("AlwaysOnTopManagerService", "setGravity: width" + attrs.width + ", height:" + attrs.height);
            getWindow().setAttributes(attrs);
        }   
    }

    private void initWindow()
    {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View entry_view = inflater.inflate(com.android.internal.R.layout.always_on_top_entry, null, true);
        
        Window mWindow = getWindow();

        mWindow.setContentView(entry_view);
        
        // Set Attributes
        WindowManager.LayoutParams attrs= getWindow().getAttributes();
        attrs.type = 2018;
        attrs.setTitle("AlwaysOnTopManagerWindow");
        attrs.gravity = Gravity.LEFT|Gravity.BOTTOM;
        // The window is drawn at 10 percent opacity.
        attrs.alpha = 0.1f;

        // Sizes are density-scaled from 67 by 20 dp; at density 2.0 this gives 134 by 40 px, and
        // the int cast drops any fraction.
        float density = mWindow.getDecorView().getResources().getDisplayMetrics().density;
        int sizeWidth = (int)(67*density);
        int sizeHeight = (int)(20*density);
        attrs.width = sizeWidth;
        attrs.height = sizeHeight;
        
        mWindow.setAttributes(attrs);
                
        // Set Flags
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setWindowService(AlwaysOnTopManagerService aotmService)
    {
        mAotmService = aotmService;
    }

	public void setWindowCallback(Window.Callback wcb)
	{
		mWindowCallback = wcb;
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (action == MotionEvent.ACTION_DOWN) 
        {
            if(DEBUG) Log.v(TAG, "dispatchTouchEvent() : Pen Down !!");
        } 
        else if (action == MotionEvent.ACTION_UP) 
        {
            if(DEBUG) Log.i(TAG, "dispatchTouchEvent() : Pen UP !!");
            
            Rect mRect = new Rect();

            View view = findViewById(com.android.internal.R.id.alwaysontopEntry);
            view.getGlobalVisibleRect(mRect);
            
            // Extends the hit area 10 px below the visible entry view, so a release just under it
            // still counts.
            mRect.bottom = mRect.bottom + 10;

            if(DEBUG) Log.d(TAG, "rect(" + mRect.left + ", " + mRect.top + ", " + mRect.right + ", " + mRect.bottom + ")");
            if(DEBUG) Log.d(TAG, "touch(" + (int)ev.getX() + ", " + (int)ev.getY() + ")");

            // The picker opens only when the release point falls inside the rectangle and a
            // service has been set; otherwise the touch is ignored here.
            if( mRect.contains((int)ev.getX(), (int)ev.getY()) && mAotmService != null )
            {
                mAotmService.showAlwaysOnTopPicker();
            }
        }
        
        // Every event, hit or not, is still passed to the dialog's normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void show()
	{
        if(DEBUG) Log.d(TAG, "AotM Window will be shown : " + this.isShowing());
		super.show();
	}

	@Override
	public void hide()
	{
        if(DEBUG) Log.d(TAG, "AotM Window will be hidden : " + this.isShowing());
		super.hide();
	}

	/**
	 * Posts rather than calling show() directly, so a caller on another thread still has the
	 * dialog shown on the handler's thread.
	 */
	public void showAotmWindow()
	{
		mHandler.sendEmptyMessage(MSG_SHOW_ENTRY_WINDOW);
	}

	public void hideAotmWindow()
	{
		mHandler.sendEmptyMessage(MSG_HIDE_ENTRY_WINDOW);
	}

    @Override
    public boolean handleMessage(Message msg)
    {
        if(DEBUG) Log.v("AlwaysOnTopManagerService", "handleMessage msg.what: " + msg.what);

        boolean result = true;

        switch(msg.what)
        {
            case MSG_SHOW_ENTRY_WINDOW:
		        show();
                break;

            case MSG_HIDE_ENTRY_WINDOW:
            	hide();
                break;

            // Returning false for unknown codes lets the Handler fall back to its own
            // handleMessage.
            default:
                result = false;
				break;
        }
        
        return result;
    }
}
