// Stand-in for the WeChat SDK (com.tencent:mmsdk) BaseReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
