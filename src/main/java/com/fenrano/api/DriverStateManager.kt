package com.fenrano.api

import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.storage.SPUtil
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * The one holder of the driver's state: the logged-in user (persisted under [KEY_USER] as JSON),
 * the work status, the order in service and the last location fix.
 */
class DriverStateManager private constructor() {

    /**
     * setOnService writes the order before the status. Through the volatile writes, a reader that
     * sees ON_SERVICE also sees that order.
     */
    @Volatile
    private var user = UserEntity()
    @Volatile
    private var workStatus = UserEntity.WorkStatus.UNKNOWN_PASSIVE
    @Volatile
    private var currentOrder: OrderEntity? = null
    @Volatile
    private var lastLocation: VenusLocation? = null
    @Volatile
    private var healthReportEnabled = false

    /**
     * The first getInstance already loads the stored user.
     */
    init {
        load()
    }

    /** Reloads the stored user; the work status is unknown until the server answers. */
    fun init() {
        load()
        workStatus = UserEntity.WorkStatus.UNKNOWN_PASSIVE
    }

    private fun load() {
        // Nothing stored keeps the default user.
        val json = SPUtil.getString(KEY_USER, "")
        if (json.isNullOrEmpty()) return
        try {
            // The message flags keep their in-memory values, not the stored ones. Unreadable JSON
            // is logged and the current user stays.
            MoshiFactory.build().adapter(UserEntity::class.java).fromJson(json)?.let { stored ->
                stored.newMessageType = user.newMessageType
                stored.pushMessageCount = user.pushMessageCount
                user = stored
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Stores [entity] as the current user. A refresh ([isLogin] false) keeps the session's token
     * and uid when the server's user info leaves them out.
     */
    fun saveUser(entity: UserEntity, isLogin: Boolean) {
        // On login the server's entity is taken as is, even with an empty token or uid.
        if (!isLogin) {
            if (entity.token.isEmpty()) entity.token = user.token
            if (entity.uid.isEmpty()) entity.uid = user.uid
        }
        // The message flags survive every change of user.
        entity.newMessageType = user.newMessageType
        entity.pushMessageCount = user.pushMessageCount
        user = entity
        SPUtil.putString(KEY_USER, MoshiFactory.build().adapter(UserEntity::class.java).toJson(entity))
    }

    /**
     * The getters return the live object. Changing it changes the current user without storing it.
     */
    fun getUser(): UserEntity = user

    fun getUserInfo(): UserEntity = user

    /** The message flags live on the user: push count and new-message type. */
    fun getMessageInfo(): UserEntity = user

    /**
     * A non-empty token is enough to count as logged in. isUserValid also needs the uid.
     */
    fun isLogin(): Boolean = user.token.isNotEmpty()

    fun isUserValid(): Boolean = isLogin() && user.uid.isNotEmpty()

    fun getWorkStatus(): UserEntity.WorkStatus = workStatus

    /**
     * Going online or offline drops any current order.
     */
    fun setOnline() {
        workStatus = UserEntity.WorkStatus.ONLINE
        currentOrder = null
    }

    fun setOffline() {
        workStatus = UserEntity.WorkStatus.OFFLINE
        currentOrder = null
    }

    fun setOnService(order: OrderEntity) {
        currentOrder = order
        workStatus = UserEntity.WorkStatus.ON_SERVICE
    }

    /** The local status can't be trusted any more: the next resume asks the server. */
    fun resetWorkStatus() {
        workStatus = UserEntity.WorkStatus.UNKNOWN_PASSIVE
    }

    fun getCurrentOrder(): OrderEntity? = currentOrder

    fun clearCurrentOrder() {
        currentOrder = null
    }

    /** A cancelled order ends the service: the driver is back to taking orders. */
    fun refreshAfterCancel() {
        // Only ON_SERVICE changes. Every other status stays.
        if (workStatus == UserEntity.WorkStatus.ON_SERVICE) {
            workStatus = UserEntity.WorkStatus.ONLINE
        }
    }

    /** The home screen has gone: its status and order are no longer followed. */
    fun release() {
        // release leaves UNKNOWN_INITIATIVE, whereas init and resetWorkStatus leave
        // UNKNOWN_PASSIVE.
        workStatus = UserEntity.WorkStatus.UNKNOWN_INITIATIVE
        currentOrder = null
    }

    fun setHealthReportEnabled(enabled: Boolean) {
        healthReportEnabled = enabled
    }

    fun getLastLocation(): VenusLocation? = lastLocation

    fun saveLocation(location: VenusLocation) {
        lastLocation = location
    }

    /** Stands in for a fix before the first one: the driver's own city. */
    fun getDefaultLocation(): VenusLocation = VenusLocation().apply { cityCode = user.cityCode }

    companion object {
        private const val KEY_USER = "driver_user_info"
        /**
         * lazy is synchronized by default, so all threads share one instance.
         */
        private val holder by lazy { DriverStateManager() }

        @JvmStatic
        fun getInstance(): DriverStateManager = holder
    }
}
