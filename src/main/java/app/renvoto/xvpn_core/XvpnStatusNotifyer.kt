package app.renvoto.xvpn_core

import android.os.Handler
import android.os.Looper

import io.flutter.plugin.common.EventChannel

object XvpnStatusNotifyer:EventChannel.StreamHandler {
    // 保存Flutter端的EventChannel的Sink
    private var eventSink: EventChannel.EventSink? = null
    private val handler = Handler(Looper.getMainLooper())

    // 当Flutter端开始监听事件时，会调用此方法
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        this.eventSink = sink
    }

    // 当Flutter端取消监听事件时，会调用此方法
    override fun onCancel(arguments: Any?) {
        // After a cancel, statuses are discarded until Flutter listens again.
        this.eventSink = null
    }

    /**
     * notifyStatus
     * 由你的实际逻辑触发，例如某个状态改变或某个操作成功时调用，发送事件到Flutter端
     */
    fun notifyStatus(status: VpnStatus) {
        val event = mapOf("status" to status.value)
        // Flutter expects EventSink calls on the main thread, so the status is posted there. A
        // status sent with no listener attached is dropped.
        handler.post { eventSink?.success(event) }
    }
}
