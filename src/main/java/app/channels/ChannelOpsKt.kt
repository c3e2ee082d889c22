/*
 * Holds channel helpers; awaitClose2 parks a producer coroutine until its ProducerJob closes, then
 * always runs the given UnregisterAction.
 */
package app.channels

import app.coroutines.CancellableResume
import app.coroutines.JobKey
import app.flow.UnregisterAction
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

object ChannelOpsKt {

    @JvmField
    val marker = ChannelMarker()

    /**
     * Suspends until [scope] is closed, then runs [onClose] in a finally block
     * (normal end, exception or cancellation).
     */
    @JvmStatic
    suspend fun awaitClose2(scope: ProducerJob, onClose: UnregisterAction) {
        // Throws IllegalStateException unless the current coroutine's job is scope itself, as it
        // is for the producer body in FlowBuilderLambda.
        check(coroutineContext[JobKey.key] === scope) { "awaitClose() can only be invoked from the producer context" }
        try {
            suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                val cont = CancellableResume(uCont.intercepted(), 1)
                cont.setUpCancellation()
                scope.onClose { cont.resume(Unit) }
                // Returns at once if the close hook already resumed cont; otherwise the coroutine
                // suspends until that hook calls resume.
                cont.resultOrSuspend()
            }
        } finally {
            onClose.run()
        }
    }
}
