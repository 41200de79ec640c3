/*
 * Test helpers for Robolectric's paused main looper. idle runs what is queued, until polls with
 * idle and short sleeps, and startFromHost launches an SDK activity the way a merchant's host
 * would.
 */
package com.lannotix.fortpaymentsdk

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], as the gateway answers on another thread. */
fun until(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
    assertTrue(done())
}

/** Runs [start] from a host activity, as a merchant's app does, then the activity it started. */
inline fun <reified T : Activity> startFromHost(requestCode: Int, start: (Activity) -> Unit): T {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(host)
    // This is null, and the test fails, if start did not call startActivityForResult.
    val started = shadowOf(host).nextStartedActivityForResult
    assertEquals(requestCode, started.requestCode)
    // Built apart from the host, so the activity's result is read from its own shadow and never
    // delivered to the host.
    return Robolectric.buildActivity(T::class.java, started.intent).setup().get().also { idle() }
}
