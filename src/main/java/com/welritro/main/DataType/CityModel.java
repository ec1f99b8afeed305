/*
 * Models a city in selection and follow lists and carries the follow logic. setFollowed picks its
 * path by login state. When logged in, it calls followOnServer, which sends an add or delete
 * request, and updates the local follow table and isFollowed only in the success callback. When
 * logged out, it writes locally at once. setFollowedLocate is the single place that writes to
 * DatabaseManager and sets isFollowed, so both paths keep the two in step.
 */
package com.welritro.main.DataType;

import android.content.Context;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddFollowingCityApi;
import com.welritro.main.Page.DeleteFollowingCityApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Util.Constance;

public class CityModel {

	public String CityName;

	public String type;
	public String info;

	public boolean isHistory=false;
	
	/**
	 * Leaves NameSort, info, type and cityZone null.
	 */
	public CityModel(String CityName,String cityCode){
		this.CityName=CityName;
	this.cityCode=cityCode;
		
	}		
	
	public CityModel(String CityName,String NameSort,String cityCode,String info,String type)
	{
		this.CityName=CityName;
		this.NameSort=NameSort;		
		this.cityCode=cityCode;		
		this.info=info;
		this.type=type;
	}
	
	/**
	 * Returns this so it can be chained on construction, e.g. new CityModel(name,
	 * code).setIsHistory().
	 */
	public CityModel setIsHistory(){   
		isHistory=true;
		return this;
	}
	
	public String NameSort;							
	public String cityCode;
	public String cityZone;
	
	public boolean isFollowed;

	/**
	 * Asks the server to follow (or unfollow) the city of cityCode; its answer goes to listener.
	 */
	public static void followOnServer(Context context, String cityCode, boolean follow, OnGetDataListener listener) {
		if (follow)
		{
			AddFollowingCityApi api = new AddFollowingCityApi(context);
			api.setCityCode(cityCode);
			api.setOnGetDataListener(listener);
			api.getData();
		}
		else
		{
			DeleteFollowingCityApi api = new DeleteFollowingCityApi(context);
			api.setCityCode(cityCode);
			api.setOnGetDataListener(listener);
			api.getData();
		}
	}

	/**
	 * Fires onPreLoad, then onLoadSuccess (or onLoadFailed) and onFinishLoad. When logged in, the
	 * server is asked first and the local store and isFollowed change only once it answers; when
	 * logged out, they change at once.
	 */
	public void setFollowed(final Context context, final boolean follow,final OnLoadListener cityModelListener){

		if (Constance.isLogin())
		{
			if(cityModelListener != null)
				cityModelListener.onPreLoad();
			OnGetDataListener listener = new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String data) {
					setFollowedLocate(context, follow);
					if(cityModelListener != null)
						cityModelListener.onLoadSuccess();
					if(cityModelListener != null)
						cityModelListener.onFinishLoad();
				}

				// On failure setFollowedLocate is skipped, so the local follow table and
				// isFollowed stay as they were; onFinishLoad still fires after onLoadFailed.
				@Override
				public void onGetDataFailed(int errorCode, String reason) {
					if(cityModelListener != null)
						cityModelListener.onLoadFailed(errorCode);
					if(cityModelListener != null)
						cityModelListener.onFinishLoad();
				}
			};
			followOnServer(context, cityCode, follow, listener);
		} 
		else
		{
			// In this branch every callback runs synchronously, before setFollowed returns.
			if(cityModelListener != null)
				cityModelListener.onPreLoad();
			// 本地收藏
			setFollowedLocate(context, follow);
			if(cityModelListener != null)
				cityModelListener.onLoadSuccess();
			if(cityModelListener != null)
				cityModelListener.onFinishLoad();
		}
	}

	private void setFollowedLocate(Context context,boolean follow) {

		if (follow)
		{
			DatabaseManager.getDatabaseManager(context).addFollow(cityCode);
		} 
		else 
		{
			DatabaseManager.getDatabaseManager(context).delFollow(cityCode);
		}
		
		isFollowed = follow;
	}

	/**
	 * Copies only cnName and cityCode; departOrder is dropped.
	 */
	public static CityModel parse(DCity dCity) {
		CityModel cityModel = new CityModel(dCity.cnName,dCity.cityCode);
		return cityModel;
	}
}
