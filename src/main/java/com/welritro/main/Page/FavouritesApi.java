/*
 * Requests the favourites route with the keys and value that FavouritesApi inherits from API.
 * parse overrides API's hook and turns the answer's message array into FavouriteWeilver objects,
 * so favouriteList holds the result once a success is reported.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.Util.Constance;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's favourites, as the server keeps them.
 */
public class FavouritesApi extends API{
	/**
	 * Starts as an empty array, not null, so a reader that runs before any answer can still loop
	 * over it.
	 */
	public FavouriteWeilver[] favouriteList = new FavouriteWeilver[0];

	public FavouritesApi(Context context) {
		super(context);
	}

	@Override
	protected void parse(JSONObject json) {
		JSONArray messageList = json.optJSONArray("message");
		// Without a message array the earlier list is kept. With one, the list is replaced whole,
		// one entry per element.
		if (messageList != null) {
			favouriteList = new FavouriteWeilver[messageList.length()];
			for (int i = 0; i < favouriteList.length; i++)
				favouriteList[i] = new FavouriteWeilver(messageList.optJSONObject(i));
		}
	}

	public void getData(){
		super.getData(Constance.Pages.favourites, keys, value);
	}
}
