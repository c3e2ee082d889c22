/*
 * Runs one of two suspending producer bodies chosen by kind, casting first, second and the invoke
 * argument to what that body needs. Kind 0 keeps an activity callback listener registered for the
 * producer's lifetime. Any other kind sizes a channel from a BufferedFlow, starts a ProducerJob
 * that fills it and emits its values into a ValueCollector.
 */
package app.flow

import android.app.Activity
import app.callbacks.ActivityCallbackBackend
import app.channels.ChannelDefaults
import app.channels.ChannelOpsKt
import app.channels.OverflowChannel
import app.channels.OverflowPolicy
import app.channels.ProducerJob
import app.channels.QueueChannel
import app.coroutines.ContextMerging
import app.coroutines.DefaultDispatchers
import app.coroutines.ScopedCoroutine
import app.coroutines.StartMode
import app.executors.CallbackExecutor
import app.flowimpl.CollectToChannelBlock
import app.flows.BufferedFlow
import app.flows.FlowEmitting
import app.flows.ValueCollector
import kotlin.coroutines.ContinuationInterceptor

/**
 * Suspending block with two variants:
 * kind 0 forwards activity callbacks into a producer channel until it is closed,
 * kind 1 starts a producer for a buffered flow and emits its values into a collector.
 */
class FlowBuilderLambda constructor(
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
    when (kind) {
        0 -> {
            val tracker = first as ActivityCallbackTracker
            val producer = scope as ProducerJob
            val listener = ChannelListener(producer)
            (tracker.backend as ActivityCallbackBackend).register(second as Activity, CallbackExecutor(), listener)
            // Registration happens before this call so callbacks reach the producer while it
            // waits; UnregisterAction then runs whether the producer closes, fails or is
            // cancelled.
            ChannelOpsKt.awaitClose2(producer, UnregisterAction(tracker, listener))
        }
        else -> {
            val scopeCoroutine = scope as ScopedCoroutine
            val collector = first as ValueCollector
            val flow = second as BufferedFlow
            val context = flow.context
            var capacity = flow.capacity
            // -3 takes the same path as -2, so with SUSPEND it also yields
            // QueueChannel(ChannelDefaults.defaultCapacity).
            if (capacity == -3) {
                capacity = -2
            }
            val overflow = flow.overflow
            val block = CollectToChannelBlock(flow, null)
            // Channel choice from the requested capacity and overflow policy
            val channel: QueueChannel = when (capacity) {
                -2 -> if (overflow == OverflowPolicy.SUSPEND) QueueChannel(ChannelDefaults.defaultCapacity) else OverflowChannel(1, overflow)
                -1 -> {
                    // -1 accepts only SUSPEND and then always gets a one-slot DROP_OLDEST channel;
                    // any other policy throws IllegalArgumentException.
                    require(overflow == OverflowPolicy.SUSPEND) { "CONFLATED capacity cannot be used with non-default onBufferOverflow" }
                    OverflowChannel(1, OverflowPolicy.DROP_OLDEST)
                }
                // For example, capacity 5 with DROP_OLDEST falls to the else branch and gives
                // OverflowChannel(5, DROP_OLDEST), while capacity 0 with DROP_OLDEST gives a
                // one-slot OverflowChannel.
                0 -> if (overflow == OverflowPolicy.SUSPEND) QueueChannel(0) else OverflowChannel(1, overflow)
                Int.MAX_VALUE -> QueueChannel(Int.MAX_VALUE)
                else -> if (overflow == OverflowPolicy.SUSPEND) QueueChannel(capacity) else OverflowChannel(capacity, overflow)
            }
            // If the merged context has no ContinuationInterceptor and is not already the standard
            // dispatcher, that dispatcher is added, so the producer always has one.
            val merged = ContextMerging.merge(scopeCoroutine.context, context, true)
            val defaultDispatcher = DefaultDispatchers.standard
            // Add the default dispatcher when the context has no interceptor
            val producerContext = if (merged !== defaultDispatcher && merged.get(ContinuationInterceptor) == null) merged.plus(defaultDispatcher) else merged
            val producer = ProducerJob(producerContext, channel)
            // The producer runs CollectToChannelBlock to fill the channel while emitAll, in the
            // calling coroutine, forwards the producer's values into collector.
            producer.start(StartMode.ATOMIC, producer, block)
            FlowEmitting.emitAll(collector, producer, true)
        }
    }
    }
}
