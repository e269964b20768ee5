package com.torsavio.module.basecommon.service

import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.recoder.entity.UploadStrategy
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bus events handled for the whole app, whatever screen is open: an order cancelled while in
 * service ends its recording, which is then uploaded.
 */
object GlobalEventService {

    /**
     * BACKGROUND keeps recorder work off the main thread: posts from the main thread go to the
     * bus's background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onOrderCancelled(event: OrderCancelledProcessingEvent) {
        val orderNo = event.orderNo ?: return
        // Stopping first closes the recording before its upload starts.
        AudioRecorderManager.getInstance().stopRecorder(orderNo)
        AudioRecorderManager.getInstance().uploadAudio(UploadStrategy.SPECIFY, orderNo)
    }
}
