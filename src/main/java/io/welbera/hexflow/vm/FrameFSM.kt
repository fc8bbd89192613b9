/*
 * Runs a state machine whose states are code lists. Each time the frame is evaluated it reads the
 * top of the stack as a state index. If the index is valid, it pops it and runs that state's code,
 * then comes back to read the next index. Any other top value, or an empty stack, drops the frame
 * and lets casting carry on. The codecs save and send the nested state lists so the machine can be
 * resumed.
 */
package io.welbera.hexflow.vm

import at.petrak.hexcasting.api.casting.eval.CastResult
import at.petrak.hexcasting.api.casting.eval.ResolvedPatternType
import at.petrak.hexcasting.api.casting.eval.vm.CastingVM
import at.petrak.hexcasting.api.casting.eval.vm.ContinuationFrame
import at.petrak.hexcasting.api.casting.eval.vm.FrameEvaluate
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.IotaType
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.iota.NullIota
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder

import kotlin.math.abs
import kotlin.math.roundToInt

import net.minecraft.class_3218
import net.minecraft.class_9129
import net.minecraft.class_9139

data class FrameFSM(val states: TreeList<TreeList<Iota>>) : ContinuationFrame {
    companion object {
        @JvmField val TYPE = object : ContinuationFrame.Type<FrameFSM> {
            // Saves the states as a list of lists of typed iotas under the "states" key.
            val CODEC: MapCodec<FrameFSM> = RecordCodecBuilder.mapCodec { instance ->
                instance.group(
                    TreeList.codecOf(TreeList.codecOf(IotaType.TYPED_CODEC)).fieldOf("states").forGetter(FrameFSM::states)
                ).apply(instance, ::FrameFSM)
            }
            // Wraps the typed iota stream codec twice with TreeList.streamCodecOp to get the
            // nested list shape, then pairs it with the states getter and the constructor.
            val STREAM_CODEC: class_9139<class_9129, FrameFSM> = class_9139.method_56434(
                IotaType.TYPED_STREAM_CODEC.method_56433(TreeList.streamCodecOp()).method_56433(TreeList.streamCodecOp()), FrameFSM::states,
                ::FrameFSM
            )
            override fun codec() = CODEC
            override fun streamCodec() = STREAM_CODEC
        }
    }

    override val type: ContinuationFrame.Type<FrameFSM> = TYPE

    /**
     * Counts every iota across all states, e.g. states of sizes 2 and 3 give 5.
     */
    override fun size(): Int = states.sumOf { it.size }

    override fun breakDownwards(stack: TreeList<Iota>) = true to stack

    override fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM): CastResult {
        val stack = harness.image.stack
        if (stack.isNotEmpty()) {
            val top = stack.last()
            // The double must lie within 1e-4 of a whole number in [0, states.size). With 3
            // states, 2.00003 selects state 2, while 1.5 (which rounds to 2) and 3.0 are both
            // refused.
            if (top is DoubleIota && top.double.roundToInt().let {idx ->
                    return@let abs(top.double - idx) <= 1e-4 && idx >= 0 && idx < states.size
                }) {
                val code = states[top.double.roundToInt()]
                // This frame is pushed first and FrameEvaluate second, so the chosen code runs
                // before this frame evaluates again. The stack loses only the index, paren state
                // is reset, and each dispatch adds one consumed op.
                return CastResult(
                    ListIota(code), continuation.pushFrame(this).pushFrame(FrameEvaluate(code, true)),
                    harness.image.copy(stack = stack.init(), parenCount = 0, parenthesized = TreeList.empty(),
                        opsConsumed = harness.image.opsConsumed + 1),
                    listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.THOTH.get()
                )
            }
        }
        // top of stack is not a valid state index: leave the frame without doing anything
        return CastResult(NullIota(), continuation, harness.image, listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.NOTHING.get())
    }
}
