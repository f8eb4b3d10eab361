package com.talvibex.ytarchive

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/** Creates the manifest's content providers (WorkManager's startup) before Application.onCreate, as Android does. */
class YtArchiveTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.java).invoke(env, true)
        // The sandbox keeps library statics bound to the last test's Application: drop them, so
        // this test's startup provider binds WorkManager to its own, as on a device, and the
        // view-model factory hands its activity its own Application.
        val statics = mapOf(
            "androidx.startup.AppInitializer" to listOf("sInstance"),
            "androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance"),
            "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory" to listOf("_instance"),
        )
        for ((name, fields) in statics) for (f in fields) sandbox.robolectricClassLoader.loadClass(name).getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
