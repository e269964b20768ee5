package com.fenrano.api

import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.db.TcpMsgDao

/** What the view models and screens read from: the back end and the stored TCP messages. */
class Repository(val tcpMsgDao: TcpMsgDao, val apis: LxApi)
