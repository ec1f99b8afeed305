/*
 * Runs one server request on a background thread and reports the result on the thread that built
 * the object. getData stores the route and parameters and starts a thread that runs request.
 * request fetches the JSON reply, applies retcode checks chosen by bits of type, calls the parse
 * hook, and then posts a Bundle through onSuccess or onFailed to handler. handler passes that
 * Bundle to the listener.
 */
package com.welritro.main.Page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class API {
	/**
	 * request reads only these base fields. A subclass field with the same name hides them, so
	 * subclasses pass their arrays through getData and, where needed, assign super.type.
	 */
	public String apiRoute = "/";
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String [] keys = new String [] {};
	public String [] value = new String [] {};
	protected String url = "";
	protected String response;
	public Context context;
	public API(Context c){
		context=c;
		// Handler() binds to the Looper of the constructing thread, so build the object on a
		// thread that has one; listener callbacks then run there.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				boolean success = msg.getData().getBoolean("success");
				if(success){
					if(onGetDataListener!=null){
						String response=(String) msg.getData().get("msg");
						onGetDataListener.onGetDataSuccess(API.this,response);
					}
				}else{
					if(onGetDataListener!=null){
						int errorCode = msg.getData().getInt("error");
						String error=(String) msg.getData().get("msg");
						onGetDataListener.onGetDataFailed(errorCode, error==null?"":error);
					}
				}
			};};
	}

	public OnGetDataListener onGetDataListener;
	public void getData(String url,String keys[],String values[]){
		// The arrays are stored by reference, not copied, so setters called before the worker
		// thread reads them still change what is sent.
		this.url=url;
		this.keys=keys;
		this.value=values;
		new Thread(){
			public void run() {
				request();
			};
		}.start();
	}
	
	private void onSuccess(String jsonString){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msg", jsonString);
		bundle.putBoolean("success", true);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private void onFailed(int error,String data){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", false);
		bundle.putString("msg", data);
		bundle.putInt("error", error);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	protected Handler handler;
	public void setOnGetDataListener(OnGetDataListener onGetDataListener){
		this.onGetDataListener=onGetDataListener;
	}
	protected void parse(JSONObject json){
		
	}
	
	public void request()  {
		JSONObject json;
		try {
			String s = new WeilverRequest(url, keys, value, type).getResponse();
			log(s);
			json= new JSONObject(s);
			// With bit 4 of type set, retcode 20005 logs the user out, saves Constance and reports
			// failure with that code, and parse is skipped.
			if((type&4)>0){
				final int retcode = json.optInt("retcode");
				if(Constance.log)
					Log.e("Weilver", retcode+"");
				if(retcode==20005){
					WeilverLogin.logout(context, null);
					Constance.save(context);
					if(Constance.log)
						Log.e("Weilver", "show logout");
					onFailed(retcode,"用户身份验证失败，请重新登录");
					return ;
				}
			}
			// With bit 1 set, any non-zero retcode ends the request before parse. Failure is
			// posted only when a listener is set; otherwise nothing is reported.
			if((type&1)>0){
				int retcode = json.optInt("retcode");
				if(retcode!=0){
					String error="";
					if(onGetDataListener!=null){
						error =json.optString("error_msg");
						if(error==null||"null".equalsIgnoreCase(error)||"".equals(error))
							error = "好像哪里出了问题";
						onFailed(retcode,error);	
					}			
					return ;
					
				}
			}
			// parse runs on the worker thread before the success message is sent, so subclass
			// result fields are filled by the time the listener runs.
			parse(json);
			
		
			onSuccess(json.toString());									
		} catch (Exception e) {
			
			e.printStackTrace();
			// Any exception, including a reply that is not JSON or a throw inside parse, is
			// reported with code -1.
			onFailed(-1,"网络好像不太给力哦");			
			return ;
		}		
	}

	public String getUrl(){
		return url;
	};
	public void log(String text){
		if(Constance.log)
			Log.d("Weilver", text);
	}
}
