/*
 * Starts one background thread per request. Each thread constructs a page object, usually stores
 * it in a static Constance field, and reports through MyHandler. It reports success when retCode
 * is 0, failure with that retCode otherwise (plus error_msg for the account requests), and failure
 * with -1 when anything is thrown. Results live in shared static fields, so callers should read
 * Constance only after the success callback, and a second request of the same kind overwrites the
 * field. The login, share-count and alert-list requests also update user or subscription state in
 * Constance before they report.
 */
package com.welritro.main.Util;

import android.content.Context;
import android.util.Log;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.AlertList;
import com.welritro.main.Page.CityMRoutingList;
import com.welritro.main.Page.CountryCityList;
import com.welritro.main.Page.CountryDetail;
import com.welritro.main.Page.GetFavouriteWeilvDTime;
import com.welritro.main.Page.GetWeather;
import com.welritro.main.Page.LoginPhone;
import com.welritro.main.Page.Register;
import com.welritro.main.Page.ResetPassword;
import com.welritro.main.Page.SearchDes;
import com.welritro.main.Page.SendVCode;
import com.welritro.main.Page.UpdateShareCount;
import com.welritro.main.Page.ViewAlert;
import com.welritro.main.Page.ZoneCountry;

public class PageRequest {

	public interface SuccessCallback {
		public void success();
	}

	/**
	 * Subclasses implement failed; errorMsg is "" for codes sent through the one-argument factory,
	 * including the -1 used for exceptions.
	 */
	public static abstract class FailedCallback {
		public abstract void failed(int errorCode, String errorMsg);
		/**
		 * The body is empty, so calling it has no effect.
		 */
		public static void onUserOutofDate (Context context) {
			
		}
	}

	/**
	 * The result is stored in Constance.countryDetail. A null handler is allowed: the result is
	 * still stored, but nothing is reported.
	 */
	public static void countryDetail(final String countryCode,
			final MyHandler handler) {

		new Thread() {

			@Override
			public void run() {

				try {
					Constance.countryDetail = new CountryDetail(countryCode);
					if (Constance.countryDetail.retCode == 0) {
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(Constance.countryDetail.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}

		}.start();
	}

	/**
	 * The result goes to Constance.zoneCountry. It handles retCode, exceptions and a null handler
	 * the same way as countryDetail.
	 */
	public static void zoneCountry (final String zoneCode, final MyHandler handler) {
		
		new Thread () {
			
			@Override
			public void run () {
				try {
					Constance.zoneCountry = new ZoneCountry (zoneCode);
					if (Constance.zoneCountry.retCode == 0) {
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(Constance.zoneCountry.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * The result goes to Constance.searchDes. A null handler only skips the report.
	 */
	public static void searchDestination (final String input, final MyHandler handler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.searchDes = new SearchDes (input);
					if (Constance.searchDes.retCode == 0) {
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(Constance.searchDes.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}
		}.start();
	}

	
	/**
	 * The request uses Constance.userUid, so it sends whatever user id is stored at the time the
	 * thread runs. An exception here is logged only when Constance.log is set and then reported as
	 * -1.
	 */
	public static void viewAlert (final String uraid, final String lastWleid, final MyHandler handler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.viewAlert = new ViewAlert (Constance.userUid, uraid, lastWleid);
					if (Constance.viewAlert.retCode == 0) {
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(Constance.viewAlert.retCode));
					}
				} catch (Exception e) {
					if (Constance.log)
						Log.e ("Weilver", e.toString());
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}
			
		}.start();
		
	}

	/**
	 * The fetched list is not kept in its own field. It is merged into Constance.subscribeList
	 * before success is sent, so callbacks see the refreshed list.
	 */
	public static void alertList (final Context context, final MyHandler handler) {
		
		new Thread () {
			
			public void run () {
				
				try {
					AlertList al = new AlertList ();
					if (al.retCode == 0) {
						Constance.subscribeList.refreshSubscribeList(context, al.subscribeList);
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(al.retCode));
					}
				} catch (Exception e) {
					if (Constance.log)
						Log.e ("Weilver", e.toString());
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}
		}.start();
	}

	public static void updateShareCount (final int shareCount, final MyHandler handler) {
		
		new Thread () {
			
			public void run () {
				
				try {
					UpdateShareCount usc = new UpdateShareCount (shareCount);
					if (usc.retCode == 0) {
						// The stored share count changes only when the returned uid matches the
						// current user. A reply for another account still reports success but
						// leaves Constance.shareCount unchanged.
						if (Constance.userUid.equals(usc.uid)) {
							Constance.shareCount = usc.retShareCount;
						}
						if (handler != null)
							handler.sendMessage(handler.getSuccessMessage());
					} else {
						if (handler != null)
							handler.sendMessage(handler
									.getFailedMessage(usc.retCode));
					}
				} catch (Exception e) {
					if (Constance.log)
						Log.e ("Weilver", e.toString());
					if (handler != null)
						handler.sendMessage(handler.getFailedMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * myHandler must not be null here, because the success and failure paths call it without a
	 * check. The result goes to Constance.cityMRoutingList.
	 */
	public static void cityMRoutingList (final String citycode, final String before_id, final String after_id, final MyHandler myHandler) {
		
		new Thread () {
			
			public void run () {
				try {
					Constance.cityMRoutingList = new CityMRoutingList (citycode, before_id, after_id);
					if (Constance.cityMRoutingList.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.cityMRoutingList.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * The result goes to Constance.countryCityList. As with cityMRoutingList, myHandler must be
	 * non-null on the normal paths.
	 */
	public static void countryCityList (final String countryCode, final MyHandler myHandler) {
		
		new Thread () {
			
			public void run () {
				try {
					Constance.countryCityList = new CountryCityList (countryCode);
					if (Constance.countryCityList.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.countryCityList.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * The result goes to Constance.weather. myHandler is required on the normal paths.
	 */
	public static void weather (final String cityCode, final MyHandler myHandler) {
		
		new Thread () {
			
			public void run () {
				try {
					Constance.weather = new GetWeather (cityCode);
					if (Constance.weather.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.weather.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * The result goes to Constance.getFavouriteWeilvDTime. The wleids string is passed through
	 * unchanged, and myHandler is required on the normal paths.
	 */
	public static void getFavouriteWeilvDTime (final String wleids, final MyHandler myHandler) {
		
		new Thread () {
			
			public void run () {
				
				try {
					Constance.getFavouriteWeilvDTime = new GetFavouriteWeilvDTime (wleids);
					if (Constance.getFavouriteWeilvDTime.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
							.getFailedMessage(Constance.getFavouriteWeilvDTime.retCode));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * The result goes to Constance.register. On failure the message carries the page's error_msg
	 * with its retCode.
	 */
	public static void register (final String sUsername, final String sCode, final String sPass, final MyHandler myHandler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.register = new Register (sUsername, sCode, sPass);
					if (Constance.register.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.register.retCode, Constance.register.error_msg));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * On success this copies the returned user fields into Constance, resolves the location, and
	 * saves. On a nonzero retCode it clears the login flag, authkey and uid and saves before
	 * reporting, so no stored key remains after a rejected login. An exception changes no login
	 * state and reports -1.
	 */
	public static void loginPhone (final Context context, final String phoneNumber, final String password, final MyHandler myHandler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.loginPhone = new LoginPhone (phoneNumber, password);
					if (Constance.loginPhone.retCode == 0) {
						Constance.phoneLogined = true;
						Constance.userName = Constance.loginPhone.userInfo.username;
						Constance.userInfo = Constance.loginPhone.userInfo;
						Constance.userUid = Constance.loginPhone.userInfo.uid;
						Constance.shareCount = Constance.loginPhone.userInfo.shareCount;
						Constance.followNum = Constance.loginPhone.userInfo.followingCityCount;
						Constance.subscribeNum = Constance.loginPhone.userInfo.routingAlertCount;
						Constance.userImage = Constance.loginPhone.userInfo.userImage_l;
						Constance.authkey = Constance.loginPhone.userInfo.authkey;
						// The location is used only when it is non-null, non-empty and not the
						// literal text "null". Otherwise the earlier Constance.location, pushTag
						// and locationName are left as they were.
						if (Constance.loginPhone.userInfo.location != null && !"null".equals(Constance.loginPhone.userInfo.location)) {
							if (!"".equals(Constance.loginPhone.userInfo.location)) {
								Constance.location = Constance.loginPhone.userInfo.location.length() == 0 ? "SHA" : Constance.loginPhone.userInfo.location;
								// pushTag and locationName both come from the local database,
								// keyed by the city code just stored in Constance.location.
								Constance.pushTag = DatabaseManager.getDatabaseManager(context).getCityZone(Constance.location);
								if (Constance.log)
									Log.e ("Weilver", Constance.location);
								Constance.locationName = DatabaseManager.getDatabaseManager(context).getCityName(Constance.location);
								if (Constance.log)
									Log.e ("Weilver", Constance.locationName);
								
							}
						}
						// The state is saved before success is sent, so a callback that reads
						// persisted values sees this login.
						Constance.save(context);
						if (myHandler != null)
							myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						if (Constance.log)
							Log.e ("Weilver", "loginphone retcode:" + Constance.loginPhone.retCode);
						Constance.phoneLogined = false;
						Constance.authkey = "";
						Constance.userUid = "";
						Constance.save(context);
						if (myHandler != null) {
							myHandler.sendMessage(myHandler
									.getFailedMessage(Constance.loginPhone.retCode,Constance.loginPhone.error_msg));
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
	
	/**
	 * The type string is passed unchanged to SendVCode. On failure the page's error_msg is
	 * forwarded, and myHandler must be non-null on the normal paths.
	 */
	public static void sendvcode (final String phoneNumber, final String type, final MyHandler myHandler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.sendvcode = new SendVCode (phoneNumber, type);
					if (Constance.sendvcode.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.sendvcode.retCode,Constance.sendvcode.error_msg));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}

	/**
	 * The result goes to Constance.resetPassword and mirrors register: it takes the same three
	 * arguments and forwards error_msg on failure.
	 */
	public static void resetPassword (final String sUsername, final String sCode, final String sPass, final MyHandler myHandler) {
		
		new Thread () {
			
			@Override
			public void run () {
				
				try {
					Constance.resetPassword = new ResetPassword (sUsername, sCode, sPass);
					if (Constance.resetPassword.retCode == 0) {
						myHandler.sendMessage(myHandler.getSuccessMessage());
					} else {
						myHandler.sendMessage(myHandler
								.getFailedMessage(Constance.resetPassword.retCode,Constance.resetPassword.error_msg));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					if (myHandler != null)
						myHandler.sendMessage(myHandler.getFailedMessage(-1));
				}
			}
		}.start();
	}
}
