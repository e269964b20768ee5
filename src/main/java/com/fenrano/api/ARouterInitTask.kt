package com.fenrano.api

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$login`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$order`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$person`
import com.bralevex.library.baselibrary.init.task.Task

/**
 * Starts the router. ARouter finds its route tables by scanning dex files, which a JVM host has
 * none of, so the generated groups (one per first path segment of the @Route paths) are added by
 * hand; ARouter's own group goes in before init, whose interceptor service needs it.
 */
class ARouterInitTask : Task() {
    override fun run() {
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        // mContext must be the Application, or the cast throws.
        ARouter.init(mContext as Application)
        // A path whose first segment has no group added here is not found.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$app`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$person`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$order`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$login`())
    }
}
