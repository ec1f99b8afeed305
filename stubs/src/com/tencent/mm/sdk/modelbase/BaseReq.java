// Stand-in for the WeChat SDK's base request (a payment stand-in: see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
