// Stand-in for the WeChat SDK's pay request (type 5). The stand-in never pays it: see
// openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

	@Override
	public int getType() {
		return 5;
	}
}
