// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK, billing): a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
