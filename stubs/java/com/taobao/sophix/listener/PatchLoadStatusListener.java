/* Stand-in for Alibaba Sophix hot patch (com.taobao.sophix, not served): receives the outcome of each patch load or query. */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
