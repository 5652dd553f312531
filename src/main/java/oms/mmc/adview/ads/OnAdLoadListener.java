package oms.mmc.adview.ads;

/**
 * 广告加载结果
 */
public interface OnAdLoadListener {
    /** 加载失败或超时 */
    void onAdLoadFail();
}
