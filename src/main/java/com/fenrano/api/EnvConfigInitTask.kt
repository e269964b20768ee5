package com.fenrano.api

import com.bralevex.library.baselibrary.init.task.Task
import com.torsavio.module.basecommon.config.EnvConfig

/** Selects the server environment first: HTTP, web, file and TCP hosts all come from it. */
class EnvConfigInitTask : Task() {
    override fun run() {
        EnvConfig.init()
    }
}
