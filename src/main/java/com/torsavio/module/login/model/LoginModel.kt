package com.torsavio.module.login.model

import com.torsavio.module.basecommon.LxApi

/** The login screens' access to the driver back end. */
class LoginModel(val apis: LxApi)
