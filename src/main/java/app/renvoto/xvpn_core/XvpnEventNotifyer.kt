/*
 * Passes native VPN events to a Flutter event stream. Flutter's listen call stores the sink and
 * its cancel call clears it. notifyEvent sends a map of the event's integer value and its text
 * content, and events raised while no listener is attached are dropped.
 */
package app.renvoto.xvpn_core

import io.flutter.plugin.common.EventChannel

/**
 * 用于监听VPN事件的EventChannel
 */
object XvpnEventNotifyer:EventChannel.StreamHandler {
    // 保存Flutter端的EventChannel的Sink
    private var eventSink: EventChannel.EventSink? = null

    // 当Flutter端开始监听事件时，会调用此方法
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        eventSink = sink
    }

    // 当Flutter端取消监听事件时，会调用此方法
    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * notifyEvent
     * 由你的实际逻辑触发，例如某个状态改变或某个操作成功时调用，发送事件到Flutter端
     */
    fun notifyEvent(event: VpnEvents, content: String) {
        val map = mapOf("event" to event.value, "content" to content)
        eventSink?.success(map)
    }
}
