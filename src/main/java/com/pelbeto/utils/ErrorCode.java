/*
 * Maps numeric status codes to string resource names; getErrorInfo returns the name itself and
 * does not look up any text through the Context.
 */
package com.pelbeto.utils;

import android.content.Context;
import android.content.res.Resources;

public class ErrorCode {

	public static final int SUCCESS = 1000;
	public static final int E_NOSDCARD = 1001;// sdcard不存在
	public static final int E_STATE_RECODING = 1002;// 正在录制
	public static final int E_UNKOWN = 1003;// 未知错误

	public static String getErrorInfo(Context context, int error) throws Resources.NotFoundException {
		String resName;
		switch (error) {
		case SUCCESS:
			resName = "success";
			break;
		case E_NOSDCARD:
			resName = ("error_no_sdcard");
			break;
		case E_STATE_RECODING:
			resName = ("error_state_record");
			break;

		// Any code without its own case lands here, so both E_UNKOWN (1003) and an unlisted 42
		// give the same name.
		default:
			resName = ("error_unknown");
			break;
		}
		return resName;
	}
}
