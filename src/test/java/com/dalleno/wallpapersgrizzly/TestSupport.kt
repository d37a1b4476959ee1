package com.dalleno.wallpapersgrizzly

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.BindException

/** Starts the stand-in servers of stubs/ once per JVM (a second sandbox finds them already up). */
object Servers {
    fun start() {
        try {
            // A BindException from the first server skips the second, which is only right while
            // both always start together.
            standin.WallpaperApiServer.start()
            standin.VpnApiServer.start(standin.VpnApiServer.PORT)
        } catch (alreadyUp: BindException) {
        }
    }
}

/** Runs the main looper until [done] holds; network answers arrive from other threads meanwhile. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // Throws IllegalStateException after timeoutMs, so a hung load fails the test instead of
    // blocking it.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Gives other threads time to post their answers.
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper after a test until other threads (network, images, downloads) have posted nothing for
 * a while: a post that lands in the next test's set-up runs before Robolectric has made its application.
 */
class Settle : ExternalResource() {
    override fun after() {
        val looper = shadowOf(Looper.getMainLooper())
        // Counts idle checks in a row. 30 quiet checks at 10 ms each is about 300 ms, and 1000
        // passes cap the wait, after which it returns without failing.
        var quiet = 0
        repeat(1000) {
            if (quiet == 30) return
            if (looper.isIdle) quiet++ else { looper.idle(); quiet = 0 }
            Thread.sleep(10)
        }
    }
}

/** The texts a user sees in a view tree. */
fun shownTexts(view: View): List<String> = when {
    // isShown is false for a hidden view or one under a hidden ancestor, so the whole subtree is
    // left out.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/**
 * Starts ProcessLifecycleOwner through the manifest's provider (Robolectric makes it on first access) as at a
 * process start: it is one per JVM, and a test before may have left its screens counted as started.
 */
fun startProcessLifecycle(app: Delegate) {
    val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
    // These are private fields of ProcessLifecycleOwner. A rename there throws
    // NoSuchFieldException here.
    for (name in listOf("mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent")) {
        val field = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        // Int counters go to 0 and the two flags to true.
        if (field.type == Int::class.javaPrimitiveType) field.setInt(owner, 0) else field.setBoolean(owner, true)
    }
    // Acquiring the client makes Robolectric create the provider. Its onCreate starts the owner,
    // and the client is not needed after that.
    app.contentResolver.acquireContentProviderClient(app.packageName + ".lifecycle-process")!!.close()
    Delegate.cachedValue.setWasStopped(false) // as Delegate.onCreate left it: the stop of an earlier test's screen
}
