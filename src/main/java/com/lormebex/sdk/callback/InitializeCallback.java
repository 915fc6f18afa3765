package com.lormebex.sdk.callback;

/**
 * <pre>
 * 初始化回调接口
 * </pre>
 */
public interface InitializeCallback {
    /**
     * 初始化完成
     *
     * @param state
     *            初始化状态
     */
    void initComplete(int state);
}
