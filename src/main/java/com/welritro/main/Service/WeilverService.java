/*
 * Runs in the background, polls the server for the user's subscription alerts and posts status-bar
 * notifications for them. onCreate starts a thread that wakes every ten minutes, tries a wakeup
 * and, if logged in, requests the alert list; onStart makes the same request once. Responses reach
 * MyHandler callbacks that save Constance state and pass the new-subscription flag to a statically
 * held MainActivity. When Constance.quit is set, the callbacks notify for each subscription whose
 * shoudAlert is true. Error code 20005 logs the user out. onCreate also starts a location client
 * that stops after its first fix that has a city.
 */
package com.welritro.main.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.DataType.SubscribeList;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.Wakeup;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverStatistics;

public class WeilverService extends Service
{
	private boolean log = false;
	/**
	 * Static so setMainActivity can be called with no service instance; it stays null until set,
	 * and every use checks for null first.
	 */
	private static MainActivity mainActivity;
	private GetAlertListThread getAlertListThread;
	/**
	 * Set from Constance.subscribeList in onCreate, so alerts and saves act on the shared list.
	 */
	private SubscribeList subscribeList;
	NotificationBuilder notificationBuilder;//通知栏提示组建
	
	/**
	 * Used only by refreshHandler, that is, by the request sent from onStart.
	 */
	OnLoadListener onLoadListener = new OnLoadListener()
	{
		@Override
		public void onPreLoad()
		{
		}

		@Override
		public void onFinishLoad()
		{
			Constance.save(WeilverService.this);
			
			if(mainActivity!=null)
				mainActivity.setNewSubscribe(Constance.havNewSubscribe);
			
			// Notifications are posted only when Constance.quit is set; otherwise the activity
			// only gets the new-subscription flag.
			if(Constance.quit)
			{
				for(int i=0;i<subscribeList.size();i++)
				{
					Subscribe subscribe = subscribeList.get(i);
					
					if(subscribe!=null && subscribe.shoudAlert())
					{
						alert(subscribe);
					}
				}
			}
		}

		@Override
		public void onLoadSuccess()
		{
		}

		@Override
		public void onLoadFailed(int err)
		{
			// Only error code 20005 logs the user out; this listener ignores other codes.
			if(err == 20005)
			{
				WeilverLogin.logout(WeilverService.this,null);
			}
		}

		@Override
		public void onGetNum(int size, int size2)
		{
		}
	};
	
	/**
	 * On success, onFinishLoad runs before onLoadSuccess. On failure, onLoadFailed runs first, so
	 * a 20005 logout happens before the save-and-alert pass in onFinishLoad.
	 */
	MyHandler refreshHandler = new MyHandler(new PageRequest.SuccessCallback()
	{
		@Override
		public void success()
		{
			if(onLoadListener!=null)
				onLoadListener.onFinishLoad();
			if(onLoadListener!=null)
				onLoadListener.onLoadSuccess();
		}
	},
	new PageRequest.FailedCallback()
	{
		@Override
		public void failed(int errorCode, String errorMsg)
		{
			if(onLoadListener!=null)
				onLoadListener.onLoadFailed(errorCode);
			if(onLoadListener!=null)
				onLoadListener.onFinishLoad();
		}
	});
	
	public static void setMainActivity(MainActivity mainActivity)
	{
		WeilverService.mainActivity = mainActivity;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		if(Constance.log || log)
			Log.d("Weilver","服务被调用");
		
		// Returning null refuses binding; the service is driven through onStart instead.
		return null;
	}
	
	public void onCreate()
	{
		if(Constance.log || log)
			Log.d("Weilver","服务onCreate");
		super.onCreate();
		
		notificationBuilder = new NotificationBuilder();
		// Must be set before the thread starts, because the thread's handler reads subscribeList.
		subscribeList = Constance.subscribeList;
		
		//初始化心跳线程
		getAlertListThread = new GetAlertListThread();
		getAlertListThread.start();
		
		// Kept in Constance, where the listener below and onDestroy reach it.
		Constance.mLocationClient = new LocationClient(this);     //声明LocationClient类   
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//可选，默认false,设置是否使用gps  
		option.setProdName("Weilver");
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集  
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms until the listener stops the client.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		Constance.mLocationClient.setLocOption(option);
		
		Constance.mLocationClient.registerLocationListener( new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				// The first fix that carries a city stops the client; a null fix or a missing city
				// triggers another request.
				if (location != null && location.getCity() != null)
				{
			    	Constance.mLocationClient.stop();
				}
				else
				{
					Constance.mLocationClient.requestLocation();
				}
			}
		});
		
		Constance.mLocationClient.start();
		Constance.mLocationClient.isStarted();
	}

	@Override
	public void onDestroy()
	{
		if(getAlertListThread!=null)
		{
			// loop is cleared before the interrupt, so the catch in run sees it false and breaks
			// instead of sending one more request.
			getAlertListThread.loop = false;
			getAlertListThread.interrupt();
		}
		if(Constance.mLocationClient!=null)
			Constance.mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Only logged-in users trigger a request, and its result goes through refreshHandler to
		// onLoadListener.
		if(Constance.isLogin())
			PageRequest.alertList(this, refreshHandler);
	}
	
	//编辑好通知内容后，提醒用户
	protected void alert(Subscribe subscribe)
	{
		// Records lastWleid as the alerted id and saves the list before the notification is
		// posted.
		subscribe.setAlertWleid(subscribe.lastWleid);
		
		subscribeList.save(this);
		
		notificationBuilder.create(subscribe);
	}
	
	class GetAlertListThread extends Thread
	{
		/**
		 * Runs the same save-and-alert pass as onFinishLoad. On failure it only handles the 20005
		 * logout and does not save or update the activity.
		 */
		MyHandler handler = new MyHandler(new PageRequest.SuccessCallback()
		{
			@Override
			public void success()
			{
				Constance.save(WeilverService.this);
				
				if(mainActivity!=null)
					mainActivity.setNewSubscribe(Constance.havNewSubscribe);
				
				if(Constance.quit)
				{
					for(int i=0;i<subscribeList.size();i++)
					{
						Subscribe subscribe = subscribeList.get(i);
						
						if(subscribe!=null)
						{
							if(subscribe.shoudAlert())
							{
								alert(subscribe);
							}
						}
					}
				}
			}
		},
		new PageRequest.FailedCallback()
		{
			@Override
			public void failed(int errorCode, String errorMsg) 
			{
				if(errorCode == 20005)
				{
					//退出登录
					WeilverLogin.logout(WeilverService.this,null);
				}
			}
		});
		
		volatile boolean loop = true;
		
		public GetAlertListThread()
		{
		}
		
		@Override
		public void run()
		{
			while (loop) {
				try
				{
					// 10 * 60 * 1000L = 600,000 ms, which is ten minutes. An interrupt only ends
					// the sleep early; onDestroy clears loop, which ends the thread.
					sleep(10*60*1000L);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
					if(!loop)
						break;
				}
				
				// A fresh Wakeup is made each round before the request.
				final Wakeup wakeup = new Wakeup(WeilverService.this);
				wakeup.tryToWakeupIfNessary();
				// Each round asks the server about the alerts held; the answer goes to handler.
				if(Constance.isLogin())
					PageRequest.alertList(WeilverService.this, handler);
			}
		}
	}

	//通知
 	class NotificationBuilder {
		/**
		 * Uses the subscription's uraid, parsed as an int, as the notification id, so a later
		 * alert for the same subscription replaces the earlier one. A non-numeric uraid throws
		 * NumberFormatException.
		 */
		protected void create(Subscribe subscribe) {
			String ns = Context.NOTIFICATION_SERVICE;
			int icon = R.drawable.ic_launcher;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			CharSequence tickerText = "微驴儿新消息";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			// 点击通知后销毁该notificatio
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Context context = getApplicationContext();
			CharSequence contentTitle = "微驴儿";
			CharSequence contentText = subscribe.getNotifyText();
			Intent notificationIntent = new Intent(WeilverService.this, MainActivity.class);
			// The statistics event is logged each time a notification is built, not when it is
			// tapped.
			WeilverStatistics.onEvent(WeilverService.this, "alertlistview");
			notificationIntent.putExtra("SELECT_PAGE", 5);
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET +
					    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = null;
			contentIntent = PendingIntent.getActivity(WeilverService.this, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		    mNotificationManager.notify(Integer.parseInt(subscribe.uraid), notification);
		    // The same id is kept in Constance.notificationList alongside the posted notification.
		    Constance.notificationList.add(Integer.parseInt(subscribe.uraid));
		}
	}
}
