/*
 * Switches the app between back-end environments by writing a full endpoint set into
 * EnvConfigManager: gateway URL, integral URL, web URL, file-upload URL, TCP host and TCP port.
 * ENV pairs each selectable code with a Chinese label. changeEnv matches its argument against
 * those codes, and every branch sets all six values, so a branch that set fewer would keep values
 * from the previous environment. init selects code 9.
 */
package com.torsavio.module.basecommon.config

import com.bralevex.library.baselibrary.config.EnvConfigManager

object EnvConfig {


    /**
     * Codes equal their array index here, and changeEnv compares against .first, so renumbering a
     * pair changes which branch a code reaches; changeEnv does not read the labels.
     */
    val ENV = arrayOf(
        0 to "mock环境",
        1 to "开发环境",
        2 to "联调环境",
        3 to "测试环境",
        4 to "压测环境",
        5 to "qa01环境",
        6 to "预发可抓包环境",
        7 to "生产可抓包环境",
        8 to "预发环境",
        9 to "生产环境"
    )


    /**
     * Starts on production (code 9); a later changeEnv call replaces all six settings, so init and
     * changeEnv can run in either order without leaving mixed endpoints.
     */
    fun init(){
        changeEnv(9)
    }

    /**
     * Example: changeEnv(42) or changeEnv(-1) matches no code and falls into the else branch,
     * getting the same production endpoints as code 9 with no error.
     */
    fun changeEnv(env: Int) {
        // In every branch the base and integral URLs are identical, so moving an environment's
        // gateway means editing both setters.
        when {
            // Only the two API URLs point at the mock server; the web, file-upload and TCP hosts
            // are the dev environment's.
            env == ENV[0].first -> {//mock环境
                EnvConfigManager.setBaseUrl("https://mock.api.example/mock/10/")
                EnvConfigManager.setIntegralUrl("https://mock.api.example/mock/10/")
                EnvConfigManager.setWebUrl("https://devm.ride.example")
                EnvConfigManager.setFileUrl("https://devfileupload.ride.example/")
                EnvConfigManager.setTcpHost("devtcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            env == ENV[1].first -> {//开发环境
                EnvConfigManager.setBaseUrl("https://devgateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://devgateway.ride.example/")
                EnvConfigManager.setWebUrl("https://devm.ride.example")
                EnvConfigManager.setFileUrl("https://devfileupload.ride.example/")
                EnvConfigManager.setTcpHost("devtcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            // Uses its own gateway, web and TCP hosts but the dev file-upload host.
            env == ENV[2].first -> {//联调环境
                EnvConfigManager.setBaseUrl("https://satgateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://satgateway.ride.example/")
                EnvConfigManager.setWebUrl("https://satm.ride.example")
                EnvConfigManager.setFileUrl("https://devfileupload.ride.example/")
                EnvConfigManager.setTcpHost("sattcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            env == ENV[3].first -> {//测试环境
                EnvConfigManager.setBaseUrl("https://qagateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://qagateway.ride.example/")
                EnvConfigManager.setWebUrl("https://qam.ride.example")
                EnvConfigManager.setFileUrl("https://qafileupload.ride.example/")
                EnvConfigManager.setTcpHost("qatcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            // Load testing also uploads files to the dev file-upload host.
            env == ENV[4].first -> {//压测环境
                EnvConfigManager.setBaseUrl("https://lptgateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://lptgateway.ride.example/")
                EnvConfigManager.setWebUrl("https://lptm.ride.example")
                EnvConfigManager.setFileUrl("https://devfileupload.ride.example/")
                EnvConfigManager.setTcpHost("lpttcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            env == ENV[5].first -> {//qa01环境
                EnvConfigManager.setBaseUrl("https://qa01gateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://qa01gateway.ride.example/")
                EnvConfigManager.setWebUrl("https://qa01m.ride.example")
                EnvConfigManager.setFileUrl("https://qa01fileupload.ride.example/")
                EnvConfigManager.setTcpHost("qa01tcp-server.ride.example")
                // The only branch whose TCP port is 28887; every other branch uses 18887.
                EnvConfigManager.setTcpPort(28887)
            }
            // Writes exactly the same six values as code 8, so the two codes differ only in their
            // labels.
            env == ENV[6].first -> {//预发可抓包环境
                EnvConfigManager.setBaseUrl("https://pregateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://pregateway.ride.example/")
                EnvConfigManager.setWebUrl("https://prem.ride.example")
                EnvConfigManager.setFileUrl("https://prefileupload.ride.example/")
                EnvConfigManager.setTcpHost("pretcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            // Writes the same six values as code 9 and the else branch.
            env == ENV[7].first -> {//生产可抓包环境
                EnvConfigManager.setBaseUrl("https://gateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://gateway.ride.example/")
                EnvConfigManager.setWebUrl("https://m.ride.example")
                EnvConfigManager.setFileUrl("https://fileupload.ride.example/")
                EnvConfigManager.setTcpHost("tcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }

            env == ENV[8].first -> {//预发环境
                EnvConfigManager.setBaseUrl("https://pregateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://pregateway.ride.example/")
                EnvConfigManager.setWebUrl("https://prem.ride.example")
                EnvConfigManager.setFileUrl("https://prefileupload.ride.example/")
                EnvConfigManager.setTcpHost("pretcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            env == ENV[9].first -> {//生产环境
                EnvConfigManager.setBaseUrl("https://gateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://gateway.ride.example/")
                EnvConfigManager.setWebUrl("https://m.ride.example")
                EnvConfigManager.setFileUrl("https://fileupload.ride.example/")
                EnvConfigManager.setTcpHost("tcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }
            else -> {
                // Any code outside 0 to 9 lands here and gets production endpoints, so an
                // unmatched code still connects to production.
                EnvConfigManager.setBaseUrl("https://gateway.ride.example/")
                EnvConfigManager.setIntegralUrl("https://gateway.ride.example/")
                EnvConfigManager.setWebUrl("https://m.ride.example")
                EnvConfigManager.setFileUrl("https://fileupload.ride.example/")
                EnvConfigManager.setTcpHost("tcp-server.ride.example")
                EnvConfigManager.setTcpPort(18887)
            }

        }
    }
}
