/*
 * Runnable base that calls taskRun and then, in a finally block, taskFin, so the finishing step
 * runs whether or not the task failed. Any exception from either step is caught and printed when
 * logging is on, and it is passed to ExceptionHandler only when a context is set; no exception
 * escapes run.
 */
package com.welvitor.homecare.common.base;

import android.content.Context;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.ExceptionHandler;

public abstract class AbstractTask<P> implements Runnable
{
    public P param;
    
    public Context context;

    /**
     * Task entry point
     *
     */
    public abstract void taskRun(P param) throws Exception;

    /**
     * called by run method
     *
     * @param param
     * @throws Exception
     */
    public abstract void taskFin(P param) throws Exception;

    public AbstractTask()
    {
    	this.param = null;
    	this.context = null;
    }

    public AbstractTask(P param)
    {
        this.param = param;
        this.context = null;
    }

    public AbstractTask(Context context)
    {
        this.param = null;
        this.context = context;
    }

    public AbstractTask(P param, Context context)
    {
        this.param = param;
        this.context = context;
    }
    
    public Context getContext()
    {
    	return context;
    }
    
    public void setContext(Context context)
    {
    	this.context = context;
    }

	public P getParam()
	{
		return param;
	}

	public void setParam(P param)
	{
		this.param = param;
	}

	@Override
	public void run() 
	{
		try
		{
			// The param field is read when run executes, so setParam has to be called before the
			// task starts for the new value to be used.
			taskRun(param);
		}
		catch(Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
			if(context != null)
			{
				ExceptionHandler.handleError(context, e);
			}
		}
		finally
		{
			try
			{
				taskFin(param);
			}
			catch(Exception e)
			{
				if(LogSwitch.isLogOn) e.printStackTrace();
				if(context != null)
				{
					ExceptionHandler.handleError(context, e);
				}
			}
		}
	}
}
