/*
 * Starts payments against an order service and reports the outcomes to the user. ZhiFuBaoPay posts
 * token, order_id and buy to the pay endpoint. On the success code, it passes the returned
 * resultCode to the Alipay PayTask on a new thread and sends a PayInfo to the caller's Handler as
 * MSG_ID_ZHIFUBAO. The caller then hands that Message to result(), which parses the status with
 * PayResult and shows a toast. onResult reads a separate pay_result extra from an activity result.
 */
package com.common.base.pay;

import static com.common.base.service.BaseServerConfig.CODE_SUCCESS;
import static com.common.base.service.BaseServerConfig.PAY_ZHIFUBAO;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.common.base.http.HttpPost;
import com.common.base.http.model.GsonObjModel;
import com.common.base.util.DlgUtil;
import com.lidroid.xutils.http.RequestParams;

public class PayUtils {
	/**
	 * These are Message.what values; in the code shown, only MSG_ID_ZHIFUBAO is actually sent.
	 */
	public static final int MSG_ID_ZHIFUBAO = 101;
	public static final int MSG_ID_WEIXIN = 102;
	public static final int MSG_ID_YINLIAN = 103;

	private static final String R_CANCEL = "cancel";
	private static final String R_FAIL = "fail";
	private static final String R_SUCCESS = "success";

	private static final String URL_zhifubao = "alipay.php";
	private static final String URL_yinlian = "bank/bank.php";

	/**
	 * The request is issued just by constructing the anonymous HttpPost. Nothing is returned, so
	 * the outcome reaches the caller only later, through the handler.
	 */
	public static void ZhiFuBaoPay(final Activity context, final Handler handler, final String token, final String orderID, final String buy) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("order_id", orderID);
		params.addBodyParameter("buy", buy);
		new HttpPost<GsonObjModel<String>>(PAY_ZHIFUBAO, params, context) {

			@Override
			public void onParseSuccess(final GsonObjModel<String> response, String result) {
				if (CODE_SUCCESS.equalsIgnoreCase(response.code)) {
					// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
					// rather than the UI thread.
					Runnable payRunnable = new Runnable() {
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(context);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(response.resultCode);
							Log.i("PayUtil", response.resultCode);
							// Message.obtain(handler) sets the handler as the target. PayInfo
							// bundles the raw result with the token and order id so that result()
							// can parse it later.
							Message msg = Message.obtain(handler);
							msg.what = MSG_ID_ZHIFUBAO;
							PayInfo obj = new PayInfo();
							obj.orderID = orderID;
							obj.result = result;
							obj.token = token;
							msg.obj = obj;
							handler.sendMessage(msg);
						}
					};
					new Thread(payRunnable).start();
				} else {
					DlgUtil.showStringToast(context, "支付失败，原因如下:" + response.message);
				}
			}
		};
	}

	/**
	 * Expects msg.obj to be the PayInfo built by ZhiFuBaoPay. A message with a null obj is
	 * ignored, and any other object type would fail the cast.
	 */
	public static void result(Activity context, Message msg) {
		if (msg.obj != null) {
			PayInfo payinfo = (PayInfo) msg.obj;
			PayResult payResult = new PayResult(payinfo.result);
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				
				context.finish();
				// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
			} else {
				// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "订单支付正在处理中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "4000")) {
					Toast.makeText(context, "订单支付失败:" + payResult.getMemo(), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText(context, "网络连接出错,请您检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * This is an inner, non-static class that serves as the parsed data type for the bank-pay
	 * response in YinLianPay.
	 */
	class YinLianInfo {
		String tn;// 交易流水号
		String orderId;
		String certId;
	}

	protected static void cancelPay(Activity context, String token, String orderID) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("payId", orderID);
		new HttpPost<GsonObjModel<String>>("", params, context) {
			@Override
			public void onParseSuccess(final GsonObjModel<String> response, String result) {
				// compareTo returning 0 means exact, case-sensitive equality, unlike the
				// equalsIgnoreCase checks in the other methods.
				if (response.code.compareTo(CODE_SUCCESS) == 0) {
					DlgUtil.showStringToast(context, "您取消了充值");
				} else {
					DlgUtil.showStringToast(context, "你取消订单时，发生了异常!");
				}
			}
		};
	}

	public static void YinLianPay(final Activity activity, final String token, final String order_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("order_id", order_id);
		new HttpPost<GsonObjModel<YinLianInfo>>(URL_yinlian, params, activity) {

			@Override
			public void onParseSuccess(final GsonObjModel<YinLianInfo> response, String result) {
				// Any code other than the success string shows the server's message in a toast.
				if (!CODE_SUCCESS.equalsIgnoreCase(response.code)) {
					DlgUtil.showStringToast(activity, "你的密码充值失败，原因如下:" + response.message);
				}
			}
		};
	}

	/**
	 * requestCode and resultCode are never read; the outcome comes only from the pay_result extra.
	 * That extra is matched ignoring case, and a missing or unrecognised value shows no message.
	 */
	public static void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		String str = data.getStringExtra("pay_result");
		if (str == null) {
			return;
		}
		if (str.equalsIgnoreCase("success")) {
			DlgUtil.showStringToast(activity, " 支付成功！ ");
		} else if (str.equalsIgnoreCase("fail")) {
			DlgUtil.showStringToast(activity, " 支付失败！ ");
		} else if (str.equalsIgnoreCase("cancel")) {
			DlgUtil.showStringToast(activity, " 你已取消了本次订单的支付！ ");
		}
	}

}
