/*
 * Handles a session that the server has ended. doLogoutEvent opens the main screen and clears the
 * stored token and identity entries. It then shows a forced-offline notice and opens the login
 * screen.
 */
package com.zalrinex.firstart;

import android.content.Context;
import android.content.Intent;

import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.ToastUtil;

/**
 * token失效处理
 */
public class ErrorToken {
	public static void doLogoutEvent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
		SPUtil.put(context, Constant.SP_TOKEN, ""); // 清除本地保存的令牌
		
		ToastUtil.showToast(context,
				"该帐号在别处登录,您被迫下线");

		// 清除本地用户身份信息
		SPUtil.put(context, Constant.SP_USER_ID, 0);
		SPUtil.put(context, Constant.SP_PHONE_NUMBER, "");
		SPUtil.put(context, Constant.SP_ROLE_ID, "");
		SPUtil.put(context, Constant.SP_IDENTITY, "");
		SPUtil.put(context, Constant.SP_ADDRESS, "");
		SPUtil.put(context, Constant.SP_TOKEN, "");

		// Login is started after MainActivity, so it sits above the main screen in the back stack.
		Intent loginIntent = new Intent(context, LoginActivity.class);
		context.startActivity(loginIntent);
	}
}
