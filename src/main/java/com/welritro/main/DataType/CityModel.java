package com.welritro.main.DataType;

import android.content.Context;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Util.Constance;

public class CityModel {

	public String CityName;

	public String type;
	public String info;

	public boolean isHistory=false;
	
	/**
	 * isHistory stays false, and NameSort, info and type stay null.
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
	 * Returns this for chaining, as in new CityModel(n, c).setIsHistory().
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
	 * When logged in, only onPreLoad fires, and neither the local store nor isFollowed changes.
	 * When logged out, it stores locally, then fires onPreLoad, onLoadSuccess and onFinishLoad in
	 * that order.
	 */
	public void setFollowed(Context context, boolean follow,OnLoadListener cityModelListener){

		if (Constance.isLogin())
		{
			if(cityModelListener != null)
				cityModelListener.onPreLoad();
			// 登录后不更改本地收藏
		} 
		else
		{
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

	/**
	 * Writes the database first, then updates isFollowed.
	 */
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
	 * Copies only the name and code. departOrder is not kept.
	 */
	public static CityModel parse(DCity dCity) {
		CityModel cityModel = new CityModel(dCity.cnName,dCity.cityCode);
		return cityModel;
	}
}
