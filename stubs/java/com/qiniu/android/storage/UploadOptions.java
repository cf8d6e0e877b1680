/*
 * Stand-in for com.qiniu.android.storage.UploadOptions (Qiniu Android SDK: the served SDK hard-codes its
 * cloud host, which cannot be reached or pointed here). The app passes none.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
