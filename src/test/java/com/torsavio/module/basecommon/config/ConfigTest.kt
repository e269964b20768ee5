/*
 * Checks config and OSS-credential loading. changeEnv maps each environment number to its gateway
 * and TCP hosts. The home screen starts a config load when none is cached and fetches STS while
 * the bucket name is empty. ConfigHelper loads or fetches only when it must. Config-load starts
 * are read from Robolectric's started-service queue, and STS requests go to a local TestServer
 * whose oss/sts route returns a bucket name.
 */
package com.torsavio.module.basecommon.config

import android.os.Looper
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.talrivan.driver.TestServer
import com.talrivan.driver.idleUntil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.service.GetCommonConfigIntentService
import com.torsavio.module.business.ui.activity.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Pulls started services one at a time until one targets the config service. The ones read
     * leave the queue, so a later call sees only starts it has not yet read.
     */
    private fun startedConfigLoad() = generateSequence { app.nextStartedService }
        .any { it.component?.className == GetCommonConfigIntentService::class.java.name }

    /**
     * Runs both before and after each test.
     */
    @Before
    @After
    fun forgetConfigAndBucket() {
        // Both are process-wide: other tests' home screens set them, and they would outlive this one.
        CommonCacheModel::class.java.getDeclaredField("config").apply { isAccessible = true }.set(CommonCacheModel.getInstance(), null)
        // A null bucket name is the state under which the home screen is expected to ask for STS.
        EnvConfigManager.setOssBucketName(null)
    }

    @Test
    fun changeEnvSelectsEachEnvironmentsHostsAndFallsBackToProduction() {
        // Index i holds the host prefix for the i-th environment tried: 0 to 9, then 10 and -1.
        // The empty entries expect the production hosts, including the fallback for 10 and -1.
        val names = listOf("dev", "dev", "sat", "qa", "lpt", "qa01", "pre", "", "pre", "", "", "")
        ((0..9) + listOf(10, -1)).forEachIndexed { i, env ->
            EnvConfig.changeEnv(env)
            val gateway = if (env == 0) "mock.api.example/mock/10" else "${names[i]}gateway.ride.example"
            // Only env 5 uses port 28887.
            val tcp = "${names[i]}tcp-server.ride.example:${if (env == 5) 28887 else 18887}"
            assertEquals("env $env", "https://$gateway/ $tcp",
                "${EnvConfigManager.getBaseUrl()} ${EnvConfigManager.tcpHost}:${EnvConfigManager.tcpPort}")
        }
    }

    @Test
    fun homeScreenLoadsMissingConfigAndFetchesStsForEmptyBucket() {
        TestServer().use { server ->
            server.routes["oss/sts"] = TestServer.json("""{"code":0,"data":{"bucketName":"driver-files"}}""")
            EnvConfigManager.setBaseUrl(server.url)
            // The config is uncached and the bucket is null here, so building the main activity
            // must both start the config service and fetch STS.
            Robolectric.buildActivity(MainActivity::class.java).setup().use {
                // The fetch answers on another thread; the bucket name is set once its result
                // lands on the main looper.
                idleUntil { EnvConfigManager.getOssBucketName() == "driver-files" }
                assertTrue(startedConfigLoad())
            }
        }
    }

    @Test
    fun configLoadsOnlyWhenForcedOrMissingAndStsOnlyWhileBucketIsEmpty() {
        // With a config cached, a plain loadConfig starts nothing, while enforce = true starts the
        // service anyway.
        CommonCacheModel.getInstance().saveCommonConfig(CommonConfig(supportPhone = "4000000000"))
        ConfigHelper.loadConfig()
        assertTrue(!startedConfigLoad())
        ConfigHelper.loadConfig(enforce = true)
        assertTrue(startedConfigLoad())

        TestServer().use { server ->
            server.routes["oss/sts"] = TestServer.json("""{"code":0,"data":{"bucketName":"driver-files"}}""")
            EnvConfigManager.setBaseUrl(server.url)
            // Registers the Koin-provided LxApi with RpcImplManager before updateSts is called.
            RpcImplManager.init(KoinJavaComponent.get(LxApi::class.java))
            var calls = 0
            ConfigHelper.updateSts { calls++ }
            idleUntil { calls == 1 }
            // The bucket is now set, so this call should neither hit the server nor run its
            // callback. Idling once lets any posted callback show itself.
            ConfigHelper.updateSts { calls++ }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, calls)
            // One request in total shows that the second call made none.
            assertEquals(1, server.hits["oss/sts"])
        }
    }
}
