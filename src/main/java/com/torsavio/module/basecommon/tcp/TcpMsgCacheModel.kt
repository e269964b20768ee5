/*
 * Caches outgoing TCP messages that failed to send in the local database and sends them again
 * later. saveSendFailMsg turns a NettyMsgEntity into JSON through TcpMsgJson and inserts it with
 * the location time and a "lat,lng" string. resendFailMsg reads every cached row, rebuilds each
 * message, sends it through TcpUtil, deletes the row when the send reports success and reports a
 * boolean to the listener. Both launch on a Main-dispatched scope and do database and JSON work on
 * Dispatchers.IO. The single instance comes from getInstance.
 */
package com.torsavio.module.basecommon.tcp

import com.torsavio.module.basecommon.db.AppDatabase
import com.torsavio.module.basecommon.entity.TcpMsgEntity
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.util.json.MoshiFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TcpMsgCacheModel private constructor(): CoroutineScope{


    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope, so later save and resend
     * calls still run.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var tcpMsgDao = AppDatabase.getInstance(BaseApplication.getAppContext()).pushMessageDao()

    fun resendFailMsg(callback: StateChangeListener) {
        launch(coroutineContext) {
            val ret = withContext(Dispatchers.IO) {
                var allSent: Boolean = true
                val cachedMsgs = tcpMsgDao.getAll()
                if(cachedMsgs.isNotEmpty()) {
                    cachedMsgs.forEach { cached ->
                        val msgEntity = fromJsonString(cached.msg)
                        // A row whose JSON throws while parsing gives null, so it is not sent and
                        // stays in the table.
                        msgEntity?.let {
                            TcpUtil.getInstance().sendMessageWithCallback(it) {
                                onResult { success, _ ->
                                    if(success){
                                        // delivered, so drop it from the cache
                                        tcpMsgDao.delete(cached.locationTime)
                                    }else{
                                        allSent=false
                                    }
                                }
                            }

                        }

                    }
                }
                allSent
            }
            // Runs back on Main after the IO block returns its flag.
            callback.onStateChanged(ret)
        }

    }

    fun saveSendFailMsg(msgEntity: NettyMsgEntity, location: VenusLocation) {
            launch(coroutineContext) {
                withContext(Dispatchers.IO) {
                    val tcpMsgString = toJsonString(msgEntity)
                    // If serialization failed, nothing is stored.
                    tcpMsgString?.let {
                        val tcpMsgEntity =
                            TcpMsgEntity(it, location.locationTime, "${location.latitude},${location.longitude}")
                        tcpMsgDao.insert(tcpMsgEntity)
                    }

                }

            }

    }

    private fun toJsonString(msgEntity: NettyMsgEntity):String?{
        return try {
            // Only these five fields are written, so only they survive a save and resend round
            // trip.
            val data = TcpMsgJson(msgEntity.id, msgEntity.confirm, msgEntity.type, msgEntity.body, msgEntity.time)
            MoshiFactory.build().adapter(TcpMsgJson::class.java).toJson(data)
        }catch (e:Exception){
           null
        }
    }

    private fun fromJsonString(msgJson:String):NettyMsgEntity?{
      return try {
           val data = MoshiFactory.build().adapter(TcpMsgJson::class.java).fromJson(msgJson)
           // When fromJson returns null, this still yields a default NettyMsgEntity instead of
           // null; a null id leaves the entity's own id untouched.
           NettyMsgEntity().apply {
              data?.let {
                  it.id?.let {
                      this.setId(it)
                  }
                  this.confirm=it.confirm
                  this.type=it.type
                  this.body=it.body
                  this.time=it.time
              }
          }
      }catch (e:Exception){
        null
      }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val lazyInstance: Lazy<TcpMsgCacheModel> = lazy { TcpMsgCacheModel() }
        @JvmStatic
        fun getInstance(): TcpMsgCacheModel {
            return lazyInstance.value
        }
    }

}
