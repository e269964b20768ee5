/*
 * Keeps one Netty protobuf connection for the signed-in driver and routes its traffic through the
 * app. connect builds the client from the stored driver's token and uid and binds it with
 * callbacks. Incoming messages are acknowledged when required and then re-posted on EventBus as
 * PushMsgEntity. Outgoing messages, including location reports chosen by the driver's work status,
 * go through sendMessageWithCallback. The client field is the shared state: connect replaces it,
 * disconnect unbinds and clears it, and while it is null every send silently does nothing. connect
 * must therefore run before any send.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import androidx.annotation.Keep
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.entity.PushMsgEntity
import com.torsavio.module.basecommon.event.EventFlag
import com.torsavio.module.basecommon.service.GetUserInfoIntentService
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.config.ParamConfig
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.log.LogUtil
import com.bralevex.library.netty.callback.NettyMsgSendCallback
import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.netty.protobuf.NettyProtoBufClient
import org.greenrobot.eventbus.EventBus

/**
 * Tcp工具
 * 二次封装tcp操作，方便组件调用
 */
class TcpUtil private constructor() {

    private var logTag:String = "TCP"

    @Keep
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * produce a single TcpUtil.
         */
        private val lazyInstance: Lazy<TcpUtil> = lazy {
            TcpUtil()
        }

        fun getInstance(): TcpUtil {
            return lazyInstance.value
        }
    }

    /**
     * Null until connect runs with a valid user, and null again after disconnect; isConnected and
     * all sends read it through a safe call.
     */
    private var client: NettyProtoBufClient? = null

    /**
     * netty 推送消息数据返回，网络回调回来的
     */
    private fun postPushMessage(message: NettyMsgEntity) {
        // Only type, body and time are forwarded to subscribers; the message id and confirm flag
        // stay here.
        EventBus.getDefault().post(PushMsgEntity(message.type, message.body, message.time))
    }

    /**
     * 主动断开tcp
     */
    fun disconnect(context: Context) {
        // Unbinds before dropping the reference so the client can release its binding to the
        // context.
        client?.unBind(context)
        client = null
    }

    /**
     * 连接
     */
    fun connect(context: Context) {
        // When the user is not valid nothing is built, and client keeps whatever value it had
        // before.
        if (DriverStateManager.getInstance().isUserValid()) {
            val host = EnvConfigManager.tcpHost
            val port = EnvConfigManager.tcpPort
            val brandNo = ParamConfig.brandNo
            val authToken = DriverStateManager.getInstance().getUserInfo().token
            val uid = DriverStateManager.getInstance().getUserInfo().uid
            // Fields are joined with '@', e.g. brandNo "B1", token "tk", uid "42" give "B1@tk@42".
            val authContent = "$brandNo@${authToken}@${uid}"
            client = NettyProtoBufClient.Builder()
                /**设置调试模式，将会打印log*/
                .enableDebug(false)
                /**设置鉴权内容*/
                .setAuthContent(authContent)
                /**设置服务器地址*/
                .setHost(host, port)
                /**设置心跳包间隔时间，秒*/
                .setHeartbeatInterval(5)
                .build()
            // These callbacks fire later from the client, so the log line after this block runs
            // before any of them.
            client?.bind(context) {
                bindSuccess {
                    LogUtil.i(logTag, "bindSuccess")
                    EventBus.getDefault().post(EventFlag())
                    //重新发送之前发送失败的消息
                    TcpMsgCacheModel.getInstance().resendFailMsg(object : ResendFailMsgCallback {
                        override fun onResult(isSuccess: Boolean) {
                        }
                    })

                }

                bindFail {
                    LogUtil.i(logTag, "bindFail")
                }

                authError {
                    LogUtil.i(logTag, "authError")
                    // An authentication failure only starts GetUserInfoIntentService and logs; no
                    // reconnect is attempted here.
                    GetUserInfoIntentService.startService()
                }

                messageReceived { msg ->
                    LogUtil.i(logTag, "onMessageReceived:", msg)
                    // A confirm message reaches EventBus only after its ack succeeds, so a failed
                    // ack drops it on this path.
                    if (msg.confirm) {//非透传信息，需要返回ack
                        // If the client was cleared by disconnect before this runs, neither the
                        // ack nor the dispatch happens.
                        client?.sendAck(msg.id) {
                            onResult { isSuccess, errorMsg ->
                                if (isSuccess) {
                                    postPushMessage(msg)
                                }
                            }
                        }
                    } else {//透传消息，直接分发
                        postPushMessage(msg)
                    }
                }

                close {
                    LogUtil.i(logTag, "close")
                }
            }
            LogUtil.i(logTag, "bind tcp uid: ", uid)
        }
    }

    /**
     * 发送消息
     *
     * @param msgEntity             消息内容
     */
    fun sendMessage(msgEntity: NettyMsgEntity) {
        // Fire-and-forget variant: the result is only logged, with the whole entity printed in the
        // log line.
        sendMessageWithCallback(msgEntity) {
            onResult { isSuccess, errorMsg ->
                if (isSuccess) {
                    LogUtil.i(logTag, "send success --> $msgEntity")
                } else {
                    LogUtil.i(logTag, "send fail --> $msgEntity")
                }
            }
        }
    }

    /**
     * 发送消息
     *
     * @param msgEntity             消息内容
     * @param msgSendCallback       回调
     */
    fun sendMessageWithCallback(
        msgEntity: NettyMsgEntity,
        msgSendCallback: (NettyMsgSendCallback.() -> Unit)?
    ) {
        // The nullable callback is passed straight through; when client is null the callback is
        // never invoked.
        client?.sendMsg(msgEntity, false, msgSendCallback)
    }

    fun logMessage(msg: String) {
    }

    /**
     * 上报位置信息
     *
     * @param locationEntity          位置信息
     */
    fun reportLocation(locationEntity: VenusLocation) {
        //当期那是否登录
        val isLogin = DriverStateManager.getInstance().isLogin()
        // A report needs three checks to pass: logged in, a valid user, and driver status NORMAL;
        // any failed check returns without sending.
        if(!isLogin){
            return
        }

        val context = BaseApplication.getAppContext()
        val userInfo = DriverStateManager.getInstance().getUserInfo()

        if (DriverStateManager.getInstance().isUserValid()) {
            //正常的司机 才能上传
            if (userInfo.getDriverStatus() == UserEntity.DriverStatus.NORMAL.state) {
                //根据司机工作状态发送消息
                when (DriverStateManager.getInstance().getWorkStatus()) {
                    UserEntity.WorkStatus.ONLINE -> { //空闲中
                        val msgEntity: NettyMsgEntity =
                            MsgBuilder.buildOnlineMsg(context, userInfo, locationEntity)
                        sendMessageWithCallback(msgEntity) {
                            onResult { isSuccess, errorMsg ->
                                if (isSuccess) {
                                    LogUtil.i(logTag, "send success --> $msgEntity")
                                } else {
                                    LogUtil.i(logTag, "send fail --> $msgEntity")
                                }
                            }
                        }
                    }
                    UserEntity.WorkStatus.OFFLINE -> { //离线中
                        val msgEntity: NettyMsgEntity =
                            MsgBuilder.buildOfflineMsg(context, userInfo, locationEntity)
                        sendMessageWithCallback(msgEntity) {
                            onResult { isSuccess, errorMsg ->
                                if (isSuccess) {
                                    LogUtil.i(logTag, "send success --> $msgEntity")
                                } else {
                                    LogUtil.i(logTag, "send fail --> $msgEntity")
                                }
                            }
                        }
                    }
                    UserEntity.WorkStatus.ON_SERVICE -> { //服务中
                        val orderEntity = DriverStateManager.getInstance().getCurrentOrder() //获取当前订单信息
                        // With no current order, or an order status of 9 or 0, no location message
                        // is sent in service mode.
                        if (orderEntity == null || orderEntity.orderStatus==9|| orderEntity.orderStatus==0) {
                            return
                        }
                        val msgEntity: NettyMsgEntity = MsgBuilder.buildOrderMsg(
                            context,
                            orderEntity,
                            userInfo,
                            locationEntity
                        )
                        sendMessageWithCallback(msgEntity) {
                            onResult { isSuccess, errorMsg ->
                                if (!isSuccess && orderEntity.orderStatus == 3) {
                                    TcpMsgCacheModel.getInstance()
                                        .saveSendFailMsg(msgEntity, locationEntity)
                                }
                                if (isSuccess) {
                                    LogUtil.i(logTag, "send success --> $msgEntity")
                                } else {
                                    LogUtil.i(logTag, "send fail --> $msgEntity")
                                }
                            }
                        }
                    }
                    // Both unknown states send nothing and log an error; any other status falls
                    // through to the empty else branch silently.
                    UserEntity.WorkStatus.UNKNOWN_PASSIVE, UserEntity.WorkStatus.UNKNOWN_INITIATIVE -> {
                        //司机状态为未知状态时，暂停上传位置信息
                        LogUtil.e("司机状态未知，TCP 暂停上传位置信息")
                    }
                    else -> {
                    }
                }
            }
        }
    }



    /**
     * Evaluated on every read, and false whenever client is null.
     */
    val isConnected: Boolean
        get() = client?.isConnected() == true
}
