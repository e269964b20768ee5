/*
 * Turns the driver, the latest fix and, optionally, the order being served into a NettyMsgEntity
 * for the TCP link. All three public builders share report, which copies the fields into a
 * LocationReport. They also share build, which sets the type, asks for an ack and serializes the
 * report with Moshi. Only buildOrderMsg fills the order fields.
 */
package com.torsavio.module.basecommon.tcp

import android.content.Context
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.netty.data.NettyMsgEntity
import com.bralevex.library.util.json.MoshiFactory
import com.squareup.moshi.JsonClass
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * Builds the location messages the driver reports over TCP: the message type says the work status,
 * the body is a [LocationReport] as JSON. Each message asks the server for an ack.
 */
object MsgBuilder {
    /**
     * Values written to NettyMsgEntity.type: online, offline, and serving an order.
     */
    const val TYPE_ONLINE = 1
    const val TYPE_OFFLINE = 2
    const val TYPE_ORDER = 3

    /** Body of a location message. */
    @JsonClass(generateAdapter = true)
    data class LocationReport(
        val uid: String,
        val carNo: String?,
        val cityCode: String?,
        val lat: Double,
        val lon: Double,
        val accuracy: Float,
        val speed: Float,
        val bearing: Float,
        val locationTime: Long,
        val mark: Int,
        val orderNo: String? = null,
        val orderStatus: Int? = null
    )

    fun buildOnlineMsg(context: Context, user: UserEntity, location: VenusLocation): NettyMsgEntity =
        build(TYPE_ONLINE, report(user, location, null))

    fun buildOfflineMsg(context: Context, user: UserEntity, location: VenusLocation): NettyMsgEntity =
        build(TYPE_OFFLINE, report(user, location, null))

    fun buildOrderMsg(
        context: Context,
        order: OrderEntity,
        user: UserEntity,
        location: VenusLocation
    ): NettyMsgEntity = build(TYPE_ORDER, report(user, location, order))

    /**
     * The positional arguments must follow the LocationReport constructor order. With a null
     * order, orderNo and orderStatus stay null, so online and offline reports carry no order.
     */
    private fun report(user: UserEntity, location: VenusLocation, order: OrderEntity?) = LocationReport(
        user.uid, user.carNo, location.cityCode, location.latitude, location.longitude,
        location.accuracy, location.speed, location.bearing, location.locationTime, location.mark,
        order?.orderNo, order?.orderStatus
    )

    private fun build(type: Int, report: LocationReport) = NettyMsgEntity().apply {
        this.type = type
        confirm = true
        body = MoshiFactory.build().adapter(LocationReport::class.java).toJson(report)
    }
}
