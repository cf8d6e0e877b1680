/*
 * Bridges push-notification data from native Android code to Flutter over a method channel and an
 * event channel. Flutter calls on the method channel are routed by name to badge handlers, and
 * badge reads are always answered with 0. The event-channel callbacks only store or drop the sink
 * that the two public send methods write to. Those send methods take already-parsed notification
 * models and do nothing until Flutter is listening, so events that come earlier are not sent.
 */
package com.zalvero.realmerit.maen.plugin.tpns;

import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.config.ChannelConfig;
import com.zalvero.realmerit.maen.plugin.BaseEventPlugin;
import com.zalvero.realmerit.maen.plugin.rtc.model.VideoEventModel;
import com.zalvero.realmerit.maen.tools.StringUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置及获取角标数量，并向Flutter端发送tpns事件。
 */
public class NotificationPlugin extends BaseEventPlugin {

	public NotificationPlugin(MainActivity mainActivity, String methodChannel, String eventChannel) {
		super(mainActivity, methodChannel, eventChannel);
	}


	@Override
	protected void onEventListen(Object arguments, EventChannel.EventSink eventSink) {
		// Keeps the sink for the send methods below; a later listen replaces the sink stored
		// earlier.
		this.eventSink = eventSink;
	}

	@Override
	protected void onEventCancel(Object arguments) {
		eventEndOfStream();
	}


	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		// The reply handle goes into a shared field because the result helpers take no argument;
		// each new call overwrites the handle of the call before it.
		this.result = result;
		switch (call.method) {
			case "getApplicationBadge":
				getApplicationBadge(); // 获取角标数
				break;
			case "setApplicationBadge":
				setApplicationBadge(call.arguments); // 设置角标数
				break;
			default:
				resultNotImplemented();
		}
	}

	@Override
	public void onListen(Object arguments, EventChannel.EventSink eventSink) {
		this.eventSink = eventSink;
	}

	@Override
	public void onCancel(Object arguments) {
		// With the sink cleared, both send methods do nothing until Flutter listens again.
		eventSink = null;
	}


	/**
	 * 获取当前设备已接收的通知数量
	 */
	private void getApplicationBadge() {
		resultSuccess(0); // 安卓端不支持角标，直接返回0。
	}

	/**
	 * 设置角标数（安卓端未实现）
	 */
	private void setApplicationBadge(Object arguments) {
	}


	/**
	 * tpns通知事件
	 *
	 * @param model 数据实体
	 */
	public void sendTpnsNotifyEvent(TpnsNotifyEventModel model) {
		// An event goes out only when a listener exists, the model is present and its route is
		// non-empty, so a notification without a route is dropped here.
		if (eventSink != null && model != null && !StringUtil.isEmpty(model.getRoute())) {
			Map<String, Object> event = new HashMap<>();
			event.put("type", model.getActionType()); // 事件类型

			// The whole model is converted to a map for the data key, next to the action type
			// copied to the top level.
			Map<String, Object> data = StringUtil.objectToMap(model);
			event.put("data", data);
			eventSink.success(event);
		}
	}

	/**
	 * tpns自定义事件（透传消息）
	 *
	 * @param model 数据实体
	 */
	public void sendTpnsCustomEvent(TpnsCustomEventModel model) {
		if (eventSink != null && model != null) {
			// This EventBus post sits inside the listener check, so it also happens only while
			// Flutter is listening.
			if ("3".equals(model.getType())) {
				VideoEventModel<String> videoEventModel = new VideoEventModel<String>(26);
				EventBus.getDefault().post(videoEventModel);
			}
			// Builds {type, data: {extras: {type, title, msg, route}}}; unlike notify events, the
			// top-level type is a fixed constant and the model's own type travels in extras, so
			// type "3" arrives as data.extras.type.
			Map<String, Object> event = new HashMap<>();
			Map<String, Object> data = new HashMap<>();
			Map<String, Object> extras = new HashMap<>();
			extras.put("type", model.getType()); // 通知类型。
			extras.put("title", model.getTitle()); // 通知标题。
			extras.put("msg", model.getMsg()); // 通知内容。
			extras.put("route", model.getRoute()); // 跳转页面用的路由。
			data.put("extras", extras);
			event.put("data", data);
			event.put("type", ChannelConfig.EVENT_TYPE_TPNS_CUSTOM); // 事件类型
			eventSink.success(event);
		}
	}

}
