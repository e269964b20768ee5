package com.fenrano.api

import android.app.Application
import com.bralevex.library.baselibrary.init.task.Task
import com.blankj.utilcode.util.Utils

/** Sets up the utility library (toasts, screen and app helpers) that later tasks and push rely on. */
class PrerequisiteTask : Task() {
    override fun run() {
        Utils.init(mContext as Application)
    }
}
