package com.dorrenor.module.personmodule.model

import androidx.lifecycle.ViewModel
import com.torsavio.module.basecommon.LxApi

/** Binding the driver's withdrawal account, backed by the driver back end. */
class BindAliPayModel(val api: LxApi) : ViewModel()
