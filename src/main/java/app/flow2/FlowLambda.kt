/*
 * Runs one of two suspend bodies as a hand-written coroutine state machine, chosen by kind. invoke
 * casts its arguments, has f build a new instance bound to the caller's continuation, and then
 * starts that instance's g with Unit. g uses label to resume: at 0 it calls transform or produce,
 * and if that suspends, a later resume lands at label 1 and returns Unit. Because f always returns
 * a new instance, each invocation starts with label 0.
 */
package app.flow2

import androidx.fragment.app.x_2
import androidx.lifecycle.b0_2
import callbacks.Callback
import channels.ChannelSender
import app.channels.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import lambdas.SuspendLambdaFunction
import producers.FlowProducer
import producers.FlowTransformer
import t1.h_2

// Two suspend lambdas share this class; kind selects which body runs.
class FlowLambda : h_2, SuspendLambdaFunction {

    /**
     * Kind 0 keeps only the transformer here; f sets source to the collector afterward.
     */
    constructor(producer: FlowTransformer, completion: Continuation<Any?>?) : super(completion) {
        this.kind = 0
        this.arg = producer
    }

    /**
     * Kind 1 holds both producer and callback from the start, so f does not need to set source.
     */
    constructor(collector: FlowProducer, producer: Callback, completion: Continuation<Any?>?) : super(
        completion
    ) {
        this.kind = 1
        this.source = collector
        this.arg = producer
    }

    val kind: Int
    val arg: Any?
    var label: Int = 0
    /**
     * Holds the FlowCollector passed to invoke for kind 0, and the FlowProducer for kind 1.
     */
    var source: Any? = null

    override fun invoke(p1: Any, p2: Any): Any? {
        return when (kind) {
            0 -> (f(p1 as FlowCollector<*>, p2 as Continuation<*>) as FlowLambda).g(
                kotlin.Unit
            )
            else -> (f(p1 as ChannelSender<*>, p2 as Continuation<*>) as FlowLambda).g(kotlin.Unit)
        }
    }

    /**
     * For kind 0, value becomes source. For kind 1, value is not used, so the ChannelSender given
     * to invoke is never stored.
     */
    override fun f(value: Any?, completion: Continuation<*>): Continuation<*> {
        return when (kind) {
            0 -> {
                val lambda = FlowLambda(arg as FlowTransformer, completion as Continuation<Any?>?)
                lambda.source = value
                lambda
            }
            else -> FlowLambda(source as FlowProducer, arg as Callback, completion as Continuation<Any?>?)
        }
    }

    override fun g(result: Any): Any? {
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (this.label) {
                    0 -> {
                        kotlin.a_2.a(result)
                        val collector = source as FlowCollector<*>
                        val producer = arg as FlowTransformer
                        // Setting label before the call means a resume after suspension takes the
                        // label 1 branch instead of calling transform again.
                        label = 1
                        if (producer.transform(collector, this as Continuation<Unit>) === suspended) {
                            return suspended
                        }
                    }
                    1 -> kotlin.a_2.a(result)
                    else -> {
                        x_2.q("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached both when transform returns without suspending and when a resume lands
                // at label 1.
                return kotlin.Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (this.label) {
                    0 -> {
                        kotlin.a_2.a(result)
                        val collector = source as FlowProducer
                        // produce receives what b0_2 builds from 16 and the callback, not the
                        // callback itself.
                        val producer = b0_2(16, arg as Callback)
                        // Set before produce for the same resume reason as in the kind 0 branch.
                        label = 1
                        if (collector.produce(producer, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> kotlin.a_2.a(result)
                    else -> {
                        x_2.q("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return kotlin.Unit
            }
        }
    }
}
