/*
 * Receives callbacks from the igexin push SDK: it logs the client id, online state, service pid
 * and command results, and turns transparent messages into actions. Command results are routed by
 * action number to the tag or feedback handler, and both handlers only log. For a transparent
 * message, onReceiveMessageData first sends a feedback receipt. It then parses the payload as JSON
 * and passes its action and action content to a new MessageHandler wired to the PushManager2
 * callback.
 */
package oms.mmc.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.velviria.core.log.Logger;
import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;

import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class BtsGTIntentService extends GTIntentService {

	/**
	 * 获取ClientID
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {

		LogUtil.debug("onReceiveClientId -> " + "clientid = " + clientid);
	}

	/**
	 * SDK命令执行的结果
	 */
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		if (Logger.enabled) {
			LogUtil.debug("onReceiveCommandResult -> " + cmdMessage);
		}

		// Any other action number is ignored, and the casts below rely on the SDK passing the
		// matching subclass for each action.
		int action = cmdMessage.getAction();
		// 10009: 设置标签结果, 10006: 第三方回执结果
		if (action == 10009) {
			handleSetTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10006) {
			handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	// 回执结果
	private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();
		if (Logger.enabled) {
			LogUtil.debug("onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid
					+ "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
		}
	}

	// 设置标签的回调
	private void handleSetTagResult(SetTagCmdMessage setTagCmdMessage) {
		String sn = setTagCmdMessage.getSn();
		String code = setTagCmdMessage.getCode();
		// Any code not listed below, such as 20007, keeps this default text through the default
		// branch.
		String msg = "设置标签失败, 未知异常";
		// The code string is parsed as an int, so a null or non-numeric code throws
		// NumberFormatException, which is not caught here.
		switch (Integer.valueOf(code)) {
			case 0:
				msg = "设置标签成功";
				break;
			case 20001:
				msg = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;
			case 20002:
				msg = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
				break;
			case 20003:
				msg = "设置标签失败, 标签重复";
				break;
			case 20004:
				msg = "设置标签失败, 服务未初始化成功";
				break;
			case 20005:
				msg = "设置标签失败, 未知异常";
				break;
			case 20006:
				msg = "设置标签失败, tag 为空";
				break;
			case 20008:
				msg = "还未登陆成功";
				break;
			case 20009:
				msg = "该应用已经在黑名单中,请联系售后支持!";
				break;
			case 20010:
				msg = "已存 tag 超过限制";
				break;
			default:
				break;
		}
		if (Logger.enabled) {
			LogUtil.debug("settag result sn = " + sn + ", code = " + code + ", text = " + msg);
		}
	}

	/**
	 * 接收透传消息函数
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		if (Logger.enabled) {
			LogUtil.debug("call sendFeedbackMessage = " + (result ? "success" : "failed"));
			LogUtil.debug("onReceiveMessageData -> " + "appid = " + appid + "\n taskid = " + taskid + "\nmessageid = " + messageid
					+ "\npkg = " + pkg + "\ncid = " + cid);
		}

		if (payload != null) {
			// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
			String data = new String(payload);
			try {
				// A payload that is not a JSON object throws JSONException, and the message is
				// dropped after an error log.
				JSONObject json = new JSONObject(data);
				final String action = json.optString("action", null);
				final String actionContent = json.optString("actioncontent", null);
				// Both keys must be present; for example, {"action":"x"} alone dispatches nothing
				// and logs nothing.
				if (action != null && actionContent != null) {
					// A fresh handler is built for each message, with auto install on and the
					// shared PushManager2 callback, and this service is passed as the context.
					MessageHandler mh = new MessageHandler();
					mh.setAutoInstall(true);
					mh.setCallback(PushManager2.getInstance().getCallback());
					mh.dispatch(this, action, actionContent);
				}
			} catch (JSONException e) {
				LogUtil.error("收到的通知格式无效");
			}
		}
	}

	/**
	 * 接收 cid 在线状态
	 */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		if (Logger.enabled) {
			LogUtil.debug("onReceiveOnlineState -> " + (online ? "online" : "offline"));
		}
	}

	/**
	 * 接收服务进程 pid
	 */
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		if (Logger.enabled) {
			LogUtil.debug("onReceiveServicePid -> " + pid);
		}
	}
}
