/*
 * Sends three creation times to /pages/checknews/count.php. It adds no parse, so callers read the
 * reply from the listener's JSON string.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

/**
 * 检查动态是否更新
 */
public class CheckNewApi extends API {
	public String apiRoute = "/pages/checknews/count.php";
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String [] keys = {"w_createtime","p_createtime","c_createtime"};
	public String [] value = {"","",""};
	public int retCode;
	public CheckNewApi(Context c) {
		super(c);
		super.type = type;
	}

	/**
	 * 开始检查
	 * 
	 */
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	/**
	 * Only slot 0 has a setter; the other two times go out as empty strings.
	 */
	public void setWeilevrCreateTime(String weilv_createTime){
		this.value[0]=weilv_createTime;
	}
}
