/*
 * Stand-in for com.tencent.android.tpush.XGPushRegisterResult (Tencent push TPNS SDK, not served: it is a push cloud).
 * Named by the receiver's registration callback only.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
