// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK, billing): the WeChat app's answer; errCode 0 = paid, -2 = cancelled.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    public int errCode;
}
