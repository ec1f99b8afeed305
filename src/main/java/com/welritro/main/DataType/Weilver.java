/*
 * Parses one itinerary record from a JSON object into public fields and nested arrays, and keeps
 * the raw JSON so the record can later be re-parsed from a newer copy. The other methods build
 * display strings from those fields, mainly dTime, dCityName and destinationList, and pick the
 * cheapest in-stock entry among this record and its related ones. changeFavourited links the
 * record to favourite state shared through Constance and the local database. When logged in it
 * calls the add or delete API; when logged out it applies the change locally. Fields keep their
 * Java defaults until initWeilver runs.
 */
package com.welritro.main.DataType;

import android.content.Context;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddFavouriteApi;
import com.welritro.main.Page.DeleteFavouriteApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weilver {
	/**
	 * Raw JSON text of the last object passed to initWeilver.
	 */
	public String string;
	// vote
	public int voteGood;
	public int vote_good;
	public int vote_bad;

	public boolean isVoted;

	public String uid;

	public String wleid;

	public String rid;

	public String pid;

	public String title;

	public String location;

	public String status;

	public Relation[] related;

	public String content;

	public String createTime;

	public Route[] routeList;

	public TravelSegment[] travelSegmentList;

	public MainSegment[] mainSegmentList;

	// 计划出行时间
	public String dTime;

	public String hastax;

	// '预定开始时间',
	public String bookingBeginTime;

	// '预定结束时间',
	public String bookingEndTime;

	// '多少钱',
	public String price;

	public String mainimage;

	// '是否欣赏',
	public Boolean isFavourited;
	// '欣赏数',
	public int favouriteCount;

	// '转发数',
	public int forwardCount;
	// 评论数
	public int commentCount;

	// '用户信息',
	public UserInfo userInfo;

	// 最新价格
	public String latestPrice;

	public String lastestPriceTime;

	// '标签列表',
	public Tag[] tagList;

	// '路线总天数',
	public int travelDays;

	public Sight[] sightList;

	// 路线英文
	public String mRouting;

	/**
	 * Start city name, placed at both ends of the strings built by getRoute and getMRoutingCn.
	 */
	public String dCityName;

	public String dCity;

	public boolean isRecommend;

	/**
	 * The JSON object parsed last; updateWeilver hands another record's copy of this back to
	 * initWeilver to refresh every field.
	 */
	public JSONObject weilver;

	public boolean isAlerting;

	public PriceUnit[] priceUnitList;

	public String type;

	public String ori_wleid;

	public String ref_wleid;

	public String mroutingid;

	public String routingid;

	public String relatedTime;

	public String recommended;

	public Destination[] destinationList;
	public String routing;
	public String complete;

	// 图片路径
	public String mainImage;

	public String avgPrice;

	public String avgMinPrice;

	public HotelBooking[] hotelBookingList;
	
	// 用于显示分享按钮
	public String share_weibo;
	public String share_weixin;
	
	// 攻略名字
	public String mroutingCn;
	
	// 路线库存
	public int stock;
	
	// 去程返程
	public int routingStock;
	
	// 首页推荐显示线路库存
	public int routing_stock;
	
	// 首页推荐显示签证信息
	public String freevisa;
	public String freeVisa;
	
	// 首页推荐跳转
	public String url;
	
	// 首页推荐 目的地名称
	public String dcityname;
	
	public String mr_name;
	
	public String popularity;
	
	public String autoPush;
	
	public boolean isUnreal;

	/**
	 * Overwrites each parsed field from data; missing keys give optString's empty string, optInt's
	 * 0 and optBoolean's false. Null data returns at once and leaves the object untouched, which
	 * updateWeilver relies on for a record that never parsed.
	 */
	public void initWeilver(JSONObject data) {
		if (data == null) {
			return;
		}
		string = data.toString();
		weilver = data;
		// vote
		voteGood = data.optInt("vote_good");

		isVoted = data.optBoolean("isvoted");

		uid = data.optString("uid");

		wleid = data.optString("wleid");

		content = data.optString("content");

		routingid = data.optString("routingid");
		mroutingid = data.optString("mroutingid");

		ori_wleid = data.optString("ori_wleid");

		ref_wleid = data.optString("ref_wleid");

		// Reads the key "loacation" exactly as written, so location is filled only when the
		// payload uses that key.
		location = data.optString("loacation");

		commentCount = data.optInt("commentcount");

		favouriteCount = data.optInt("favouritecount");

		forwardCount = data.optInt("forwardcount");

		isRecommend = data.optBoolean("isrecommend");
		isUnreal = data.optBoolean("isunreal");

		status = data.optString("status");

		createTime = data.optString("createtime");

		bookingBeginTime = data.optString("booking_begintime");

		bookingEndTime = data.optString("booking_endingtime");

		dTime = data.optString("dtime");

		// This makes isFavourited a non-null Boolean, which changeFavourited needs because it
		// unboxes the value.
		isFavourited = data.optBoolean("isfavourited");

		avgPrice = data.optString("avgprice");

		// Each nested array below keeps its previous value (null on a fresh object) when its key
		// is absent, except hotelBookingList and related, which become empty arrays; a non-object
		// entry reaches its element constructor as null from optJSONObject.
		JSONArray routelist = data.optJSONArray("routelist");
		if (routelist != null) {
			routeList = new Route[routelist.length()];
			for (int i = 0; i < routelist.length(); i++) {
				routeList[i] = new Route(routelist.optJSONObject(i));
			}
		}
		hastax = data.optString("hastax");
		JSONArray punits = data.optJSONArray("priceunit_list");
		if (punits != null) {
			priceUnitList = new PriceUnit[punits.length()];
			for (int i = 0; i < punits.length(); i++) {
				priceUnitList[i] = new PriceUnit(punits.optJSONObject(i));
			}
		}

		JSONArray travelsegment_list = data
				.optJSONArray("travelsegment_list");
		if (travelsegment_list != null) {
			travelSegmentList = new TravelSegment[travelsegment_list.length()];
			for (int i = 0; i < travelsegment_list.length(); i++) {
				travelSegmentList[i] = new TravelSegment(
						travelsegment_list.optJSONObject(i));
			}
		}

		JSONArray mainsegment_list = data.optJSONArray("mainsegment_list");
		if (mainsegment_list != null) {
			mainSegmentList = new MainSegment[mainsegment_list.length()];
			for (int i = 0; i < mainsegment_list.length(); i++) {
				mainSegmentList[i] = new MainSegment(
						mainsegment_list.optJSONObject(i));
			}
		}

		// userInfo is rebuilt on every call, and it gets null when the userinfo key is absent.
		userInfo = new UserInfo(data.optJSONObject("userinfo"));

		JSONArray tagArr = data.optJSONArray("tag_list");
		if (tagArr != null) {
			tagList = new Tag[tagArr.length()];
			for (int i = 0; i < tagArr.length(); i++) {
				tagList[i] = new Tag(tagArr.optJSONObject(i));
			}
		}
		JSONArray sightArray = data.optJSONArray("sightlist");
		if (sightArray != null) {
			sightList = new Sight[sightArray.length()];
			for (int i = 0; i < sightArray.length(); i++) {
				sightList[i] = new Sight(sightArray.optJSONObject(i));
			}
		}

		travelDays = data.optInt("traveldays");
		latestPrice = data.optString("latestprice");
		lastestPriceTime = data.optString("latestpricetime");

		mRouting = data.optString("mrouting");

		dCity = data.optString("dcity");

		dCityName = data.optString("dcityname");

		isAlerting = data.optBoolean("isalerting");

		JSONArray dlist = data.optJSONArray("destinationlist");
		if (dlist != null) {
			destinationList = new Destination[dlist.length()];
			for (int i = 0; i < dlist.length(); ++i) {
				destinationList[i] = new Destination(dlist.optJSONObject(i));
			}
		}

		mainImage = data.optString("mainimage");

		// HotelBooking reads its JSON without a null check, so every entry of hotelbooking_list
		// must be an object.
		JSONArray hotelbooking_list = data.optJSONArray("hotelbooking_list");
		if (hotelbooking_list != null) {
			hotelBookingList = new HotelBooking[hotelbooking_list.length()];
			for (int i=0; i<hotelbooking_list.length(); i++) {
				hotelBookingList[i] = new HotelBooking(hotelbooking_list.optJSONObject(i));
			}
		} else {
			hotelBookingList = new HotelBooking[0];
		}

		share_weibo = data.optString("share_weibo");
		share_weixin = data.optString("share_weixin");
		mroutingCn = data.optString("mroutingcn");
		
		stock = data.optInt("stock");
		
		JSONArray related_list = data.optJSONArray("related");
		if (related_list != null) {
			related = new Relation[related_list.length()];
			for (int i=0; i<related.length; ++i) {
				related[i] = Relation.parse(related_list.optJSONObject(i));
			}
		} else {
			related = new Relation[0];
		}
		
		relatedTime = data.optString("related_time");
		
		// routing_stock is stored in two fields, routingStock (the one updateListInfo copies) and
		// routing_stock; dcityname, mainimage and freevisa are each also stored twice below.
		routingStock = data.optInt("routing_stock"); 
		
		
		title = data.optString("title");
		freeVisa = data.optString("freevisa");
		type = data.optString("type");
		pid = data.optString("pid");
		
		dcityname = data.optString("dcityname");
		mr_name = data.optString("mr_name");
		
		price = data.optString("price");
		mainimage = data.optString("mainimage");
		routing_stock = data.optInt("routing_stock");
		freevisa = data.optString("freevisa");
		url = data.optString("url");
	}

	/**
	 * Parses straight away; a null object leaves every field at its default.
	 */
	public Weilver(JSONObject data) {
		initWeilver(data);
	}

	/**
	 * Invalid JSON is only printed, and the object keeps its defaults, with string, weilver and
	 * isFavourited null.
	 */
	public Weilver(String data) {
		try {
			JSONObject json = new JSONObject(data);
			initWeilver(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First four characters of dTime, or "" when dTime is null or shorter than four characters.
	 */
	public CharSequence getYear() {
		return dTime != null && dTime.length() >= 4 ? dTime.substring(0, 4) : "";
	}

	/**
	 * Takes the characters at indexes 5 and 6 and drops a leading zero, so "07" gives "7" and "11"
	 * stays "11"; dTime needs at least seven characters, otherwise "" is returned.
	 */
	public String getMonth() {
		if (dTime != null && dTime.length() > 6) {
			if ("0".equals(dTime.substring(5, 6))) {
				return dTime.substring(6, 7);
			} else {
				return dTime.substring(5, 7);
			}
		}
		return "";
	}

	/**
	 * Tags are taken in order and stop at the first null or empty one, so ("a", "", "c") gives one
	 * tag and an empty tag1 gives an empty array; the old tagList is always replaced.
	 */
	public void setTag(String tag1, String tag2, String tag3) {
		if (tag1 == null || tag1.equals("")) {
			tagList = new Tag[0];
			return;
		}
		if (tag2 == null || tag2.equals("")) {
			tagList = new Tag[1];
			tagList[0] = new Tag(tag1);
			return;
		}
		if (tag3 == null || tag3.equals("")) {
			tagList = new Tag[2];
			tagList[0] = new Tag(tag1);
			tagList[1] = new Tag(tag2);
		} else {
			tagList = new Tag[3];
			tagList[0] = new Tag(tag1);
			tagList[1] = new Tag(tag2);
			tagList[2] = new Tag(tag3);
		}
	}

	/**
	 * Parses dTime with Constance.sdf and reformats it with SDF_MMDD; returns null when parsing
	 * throws, including for a null dTime, after printing the exception.
	 */
	public String getTravelDate() {
		String format = null;
		try {

			Date travelDate = Constance.sdf.parse(dTime);

			format = Constance.SDF_MMDD.format(travelDate);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return format;
	}

	/**
	 * Same steps as getTravelDate but formatted with SDF_YM, again null on any parse failure.
	 */
	public String getTravelTime() {
		String format = null;
		try {

			Date travelDate = Constance.sdf.parse(dTime);

			format = Constance.SDF_YM.format(travelDate);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return format;
	}

	/*
	 * 组装线路，str1-str2-str3-str1
	 */
	public String getRoute() {
		// Returns null only when routeList is null; the text comes from dCityName and
		// destinationList, so start X with destinations A and B gives "X-A-B-X", and a null
		// destinationList gives "X-X".
		if (routeList != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(dCityName);
			buffer.append("-");
			for (int i = 0; destinationList != null && i < destinationList.length; i++) {
				buffer.append(destinationList[i].cityName);
				buffer.append("-");
			}
			buffer.append(dCityName);
			return buffer.toString();
		} else {
			return null;
		}
	}

	/*
	 * 组装主行程，str1 + str2 + str3
	 */
	public String getMainListRoute() {
		// The separator follows every city except the last, so A, B, C give "A  +  B  +  C"; a
		// null or empty destinationList gives "".
		StringBuffer buffer = new StringBuffer();
		if (destinationList != null) {
			for (int i = 0; i < destinationList.length - 1; i++) {
				buffer.append(destinationList[i].cityName);
				buffer.append("  +  ");
			}

			if (destinationList.length > 0) {
				buffer.append(destinationList[destinationList.length - 1].cityName);
			}
		}
		return buffer.toString();
	}

	// 组装项目名
	public String getMainRouting() {
		// Appends each city followed by "-" and then deletes the final "-", so A, B give "A-B"; an
		// empty buffer skips the deletion.
		StringBuffer buffer = new StringBuffer();
		if (destinationList != null) {
			for (int i = 0; i < destinationList.length; i++) {
				buffer.append(destinationList[i].cityName);
				buffer.append("-");
			}
			if (buffer.length() > 0) {
				int index = buffer.lastIndexOf("-");
				buffer.deleteCharAt(index);
			}
		}
		return buffer.toString();
	}

	/*
	 * 此方法用于主行程页面获得行程日期文本
	 * 
	 * @return 转换格式后的字符串
	 */
	public CharSequence getMainListDays() {
		// Formats dTime with SDF_ym; a parse failure is swallowed and gives "".
		StringBuffer buffer = new StringBuffer();

		try {
			Date parse = Constance.sdf.parse(dTime);
			String time = Constance.SDF_ym.format(parse);
			buffer.append(time);
		} catch (Exception e) {
			e.toString();
		}
		return buffer.toString();
	}

	/**
	 * 此方法用于行程详情获得行程几天文本
	 */
	public CharSequence getDetailDays() {
		// On success the result ends with the separator and travelDays, so 5 days ends in "  |
		// 5天行程"; a parse failure throws before anything is appended, giving "".
		StringBuffer buffer = new StringBuffer();

		try {
			Date parse = Constance.sdf.parse(dTime);
			String time = Constance.SDF_ym.format(parse);
			buffer.append(time);
			buffer.append("  |  ");
			buffer.append(travelDays);
			buffer.append("天行程");
		} catch (Exception e) {
			e.toString();
		}
		return buffer.toString();
	}

	/*
	 * 出发城市
	 */
	public CharSequence getMainListStartCity() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(dCityName);
		buffer.append("出发");
		return buffer.toString();
	}

	/**
	 * 判断攻略是否有详情  没详情返回false  有详情返回true
	 */
	public boolean isDetail() {
		return travelSegmentList != null && travelSegmentList.length != 0;
	}

	/**
	 * The new state is the inverse of isFavourited, but isFavourited itself is never changed here.
	 * favouriteList is loaded from the database on first use. When logged in, adding goes through
	 * AddFavouriteApi and removing through DeleteFavouriteApi. Local data, list and count change
	 * only on success, and onFinishLoad always comes before the success or failure callback. When
	 * logged out, the change is applied locally at once.
	 */
	public void changeFavourited(Context context, final OnLoadListener listener) {
		// isFav is captured by the callback below, so it must stay effectively final.
		boolean isFav = !isFavourited;
		// favouriteList is shared through Constance and read from the database only when still
		// null.
		if (Constance.favouriteList == null) {
			Constance.favouriteList = DatabaseManager
					.getDatabaseManager(context).getOldFavourite();
		}

		if (isFav) {
			// The id goes in before any server call so the item shows as favourited at once; the
			// failure callback takes it back out.
			Constance.favouriteList.add(wleid);
			WeilverStatistics.onEvent(context, "fav", getRoute() + wleid); // 埋点统计
		}

		// the server's answer to an add (AddFavouriteApi) or a removal (DeleteFavouriteApi)
		OnGetDataListener onServerAnswer = new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String data) {
				// On success the database and favouriteNum follow the requested change, and a
				// removal takes the id out of favouriteList only at this point.
				if (isFav) {
					DatabaseManager.getDatabaseManager(context).addFavourite(Weilver.this);
					Constance.favouriteNum++;
				} else {
					DatabaseManager.getDatabaseManager(context)
							.delFavourite(Weilver.this);
					Constance.favouriteList.remove(wleid);
					Constance.favouriteNum--;
				}
				if (listener != null) {
					listener.onFinishLoad();
				}
				if (listener != null) {
					listener.onLoadSuccess();
				}
			}

			@Override
			public void onGetDataFailed(int reason, String error) {
				if (isFav) {
					Constance.favouriteList.remove(wleid);
				}
				if (listener != null) {
					listener.onFinishLoad();
				}
				if (listener != null) {
					listener.onLoadFailed(reason);
				}
			}

		};

		if (isFav) {
			if (Constance.isLogin()) {
				// onPreLoad is called only on this logged-in add path.
				if (listener != null) {
					listener.onPreLoad();
				}
				AddFavouriteApi api = new AddFavouriteApi(context);
				api.setWleid(wleid);
				api.setOnGetDataListener(onServerAnswer);
				api.getData();
			} else {
				// When logged out, the change is committed locally and onLoadSuccess runs without
				// onFinishLoad.
				DatabaseManager.getDatabaseManager(context).addFavourite(this);
				Constance.favouriteNum++;
				if (listener != null) {
					listener.onLoadSuccess();
				}
			}
		} else {
			if (Constance.isLogin()) {
				DeleteFavouriteApi api = new DeleteFavouriteApi(context);
				api.setWleid(wleid);
				api.setOnGetDataListener(onServerAnswer);
				api.getData();
			} else {
				DatabaseManager.getDatabaseManager(context).delFavourite(this);
				Constance.favouriteList.remove(wleid);
				Constance.favouriteNum--;
				if (listener != null) {
					listener.onLoadSuccess();
				}
			}
		}
		// Constance.save runs right after the request starts, before either callback.
		Constance.save(context);
	}

	// 将攻略中的线路信息组装成一个str,该str用于显示经典路线
	private String getSegmentText() {
		String segmentText = "";
		for (int i = 0; i < routeList.length; i++) {
			if (i == routeList.length - 1) {
				segmentText = segmentText + routeList[i].city;
			} else {
				segmentText = segmentText + routeList[i].city + "-";
			}
		}
		return segmentText;
	}

	// 获取路线名称
	public CharSequence getMRoutingCn(String mRoutingCn, boolean... cn) {
		String retuslt;
		if (cn != null && cn.length > 0 && !cn[0] && this.mroutingCn != null
				&& !"null".equalsIgnoreCase(this.mroutingCn) && this.mroutingCn.length() > 0) {
			retuslt = this.mroutingCn;
		} else {
			StringBuffer buffer = new StringBuffer();
			if (destinationList != null && destinationList.length > 0) {
				buffer.append(dCityName);
				buffer.append("-");
				for (int i = 0; i < destinationList.length; i++) {
					if (destinationList[i] != null) {
						buffer.append(destinationList[i].cityName);
						buffer.append("-");
					}
				}
				buffer.append(dCityName);
			}
			retuslt = buffer.toString();
		}
		return retuslt;
	}

	/**
	 * 修改攻略中的一些变量
	 */
	public void updateWeilver(Weilver weilver) {
		// Re-parses the other record's raw JSON into this same object, so every holder of this
		// reference sees the new values; a record whose JSON never parsed leaves this one
		// unchanged.
		if (weilver != null) {
			initWeilver(weilver.weilver);
		}
	}

	/**
	 * 修改首页攻略中的一些变量
	 */
	public void updateListInfo(Weilver weilver) {
		// Copies only these four list-level fields; weilver must be non-null.
		status = weilver.status;
		avgPrice = weilver.avgPrice;
		latestPrice = weilver.latestPrice;
		routingStock = weilver.routingStock; 
	}
	
	/**
	 * 返回在有库存前提下最便宜的攻略的wleid
	 */
	public String getShowCaseLowestPriceAndHasStockWleid() {
		// Example: own stock 2 at "500", related A stock 1 at "400", related B stock 0 at "300". B
		// is skipped and A lowers cheapest to 400, so A's wleid is returned. If no related entry
		// has stock, mainstock stays true and this wleid is returned.
		boolean mainstock = true;
		if (related != null && related.length > 0) {
			// This record's price counts only when it has stock; otherwise the start is
			// Integer.MAX_VALUE, so any in-stock related entry wins.
			int cheapest = Integer.MAX_VALUE;
			// latestPrice must parse as an int here and for every related entry with stock, or
			// NumberFormatException propagates.
			if (stock > 0) cheapest = Integer.parseInt(latestPrice);
			String wleid = this.wleid;
			for (int i=0; i<related.length; i++) {
				if (related[i].stock > 0) {
					// Strict comparison keeps the earlier candidate on a tie, so this record wins
					// against an equal related price.
					if (cheapest > Integer.parseInt(related[i].latestPrice)){
						cheapest = Integer.parseInt(related[i].latestPrice);
						wleid = related[i].wleid;
						mainstock = false;
					}
				}
			}
			if (mainstock) {
				wleid = this.wleid;
			}
			return wleid;
		} else {
			return wleid;
		}
	}
	
	// 返回详情页Url
	public String getDetailUrl() {
		// Detail page address formed by appending wleid to a fixed prefix.
		return "http://m.travel-app.example/product/" + wleid;
	}
	
	public String getPlatformUrl() {
		String weburl;
		// Adds platform=android with "&" when url already contains "?" and with "?" otherwise, so
		// "a?b=1" becomes "a?b=1&platform=android" and "a" becomes "a?platform=android"; a null
		// url gives "".
		if (url != null) {
			if (url.indexOf("?") >= 0) {
				weburl = url + "&platform=android";
			} else {
				weburl = url + "?platform=android";
			}
		} else {
			weburl = "";
		}
		return weburl;
	}
	
	/**
	 * Booking link for one city, read from one element of hotelbooking_list; the constructor needs
	 * a non-null object.
	 */
	public static class HotelBooking {
		
		public String cityCode;		// cityPY
		public String url;		//url

		public HotelBooking(JSONObject json) {
			cityCode = json.optString("citycode");
			url = json.optString("url");
		}
	
	}
}
