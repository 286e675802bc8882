// Stand-in for com.tencent.mm.sdk.modelpay.PayResp (WeChat SDK, billing): the answer to a PayReq, naming the app.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String appId;
}
