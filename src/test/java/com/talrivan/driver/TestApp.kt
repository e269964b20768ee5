package com.talrivan.driver

import org.koin.core.context.stopKoin

/**
 * The real MarsApplication, made re-startable: Robolectric creates a new Application for every test but
 * reuses the sandbox class loader, so Koin's static GlobalContext still holds the previous test's Koin.
 */
class TestApp : MarsApplication() {
    override fun onCreate() {
        // This must precede super.onCreate, which starts Koin again, and starting Koin while a
        // context is still held throws.
        stopKoin()
        super.onCreate()
        // ARouter starts screens from the Application it was first initialised with; Robolectric makes one a test.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, this)
    }
}
