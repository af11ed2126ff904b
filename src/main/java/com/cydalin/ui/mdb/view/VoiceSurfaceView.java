/*
 * Gives a SurfaceView that registers itself for its own surface callbacks and clears the surface
 * to opaque white as soon as it is created. The clearing runs on a new thread, which locks the
 * whole surface's canvas, fills it and posts it. It also stores a line offset value that is set
 * and read only through its accessors.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VoiceSurfaceView extends SurfaceView
implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	private int lineOffset;
	
	public VoiceSurfaceView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		
		holder = this.getHolder();
		
		this.holder.addCallback(this);
	}
	
    public void clearSurface(final SurfaceView surfaceView) 
    {
        new Thread()
        {
			@Override
			public void run() 
			{
                // lockCanvas returns null while the surface is not ready; in that case the method
                // returns without posting.
                Canvas canvas = surfaceView.getHolder().lockCanvas(new Rect(0, 0,surfaceView.getWidth(), surfaceView.getHeight()));
                
                if(canvas == null)
                	return;
                // Opaque white: alpha, red, green and blue are all 255.
                canvas.drawARGB(255,255,255,255);
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
			}
        }.start();
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Runs the clear on its own thread so the callback returns without waiting for the
		// drawing.
		clearSurface(this);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	
	}
	
	
	public int getLine_off() 
	{
		return lineOffset;
	}

	/**
	 * Stores the value as given, with no range check.
	 */
	public void setLine_off(int line_off) 
	{
		this.lineOffset = line_off;
	}

}
