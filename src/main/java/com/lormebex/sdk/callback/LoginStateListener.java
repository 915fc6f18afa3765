package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

/**
 * <pre>
 * 登录状态监听器
 * </pre>
 */
public interface LoginStateListener {

    /**
     * 登录成功
     *
     * @param result
     *            登录的用户信息
     */
    void onLoginSuccess(GumpUser result);
    
    /**
	 * 登录失败
	 * 
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	void onLoginFailed(int errCode, String errMsg);

    /**
     * 登录取消
     */
    void onLoginCanceled();

    /**
     * Called on logout. This is separate from onLoginCanceled, which covers a login attempt that
     * the user abandoned.
     */
    void onLogout();
}
