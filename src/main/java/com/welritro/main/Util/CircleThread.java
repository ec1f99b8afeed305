/*
 * Base for a repeating worker thread. While stop is false, it sleeps sleepTime milliseconds each
 * round, and when sleep is false it first calls the subclass's circleRun. Interrupts are logged
 * and only cut the current sleep short.
 */
package com.welritro.main.Util;

import android.util.Log;

public abstract class CircleThread extends Thread
{
	public volatile boolean stop = false;
	public volatile boolean sleep = true;
	public long sleepTime = 5000;
	
	
	@Override
	public void run()
	{
		if(!stop)
		{
			while(!stop)
			{
				if(sleep)
				{
					try
					{
						sleep(sleepTime);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						if(Constance.log)
							Log.e("Weilver", e.toString());
					}
				}
				else
				{
					circleRun();
					
					try
					{
						sleep(sleepTime);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						if(Constance.log)
							Log.e("Weilver", e.toString());
					}
				}
			}
		}
	}
	
	public abstract void circleRun();
}
