/*
 * Stand-in for com.tencent.android.tpush.XGIOperateCallback (Tencent push TPNS SDK, not served: it is a push cloud).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
