/*
 * Repeats a fixed code list with no end. Each evaluation puts the frame back onto the continuation
 * with an evaluation of the code on top, so the code runs and then this frame is reached again.
 * The stack is left entirely to the code. Only paren state is reset and one op is counted per
 * pass. The codecs store the code so a running loop can be saved and sent.
 */
package io.welbera.hexflow.vm

import at.petrak.hexcasting.api.casting.eval.CastResult
import at.petrak.hexcasting.api.casting.eval.ResolvedPatternType
import at.petrak.hexcasting.api.casting.eval.vm.CastingVM
import at.petrak.hexcasting.api.casting.eval.vm.ContinuationFrame
import at.petrak.hexcasting.api.casting.eval.vm.FrameEvaluate
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.IotaType
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder

import net.minecraft.class_3218
import net.minecraft.class_9129
import net.minecraft.class_9139

data class FrameInfiniteLoop(val code: TreeList<Iota>): ContinuationFrame {
    companion object {
        @JvmField val TYPE = object : ContinuationFrame.Type<FrameInfiniteLoop> {
            // Saves the body as a list of typed iotas under the "code" key.
            val CODEC: MapCodec<FrameInfiniteLoop> = RecordCodecBuilder.mapCodec { instance ->
                instance.group(
                    TreeList.codecOf(IotaType.TYPED_CODEC).fieldOf("code").forGetter(FrameInfiniteLoop::code)
                ).apply(instance, ::FrameInfiniteLoop)
            }
            // Wraps the typed iota stream codec once with TreeList.streamCodecOp, paired with the
            // code getter and the constructor.
            val STREAM_CODEC: class_9139<class_9129, FrameInfiniteLoop> = class_9139.method_56434(
                IotaType.TYPED_STREAM_CODEC.method_56433(TreeList.streamCodecOp()), FrameInfiniteLoop::code,
                ::FrameInfiniteLoop
            )
            override fun codec() = CODEC
            override fun streamCodec() = STREAM_CODEC
        }
    }

    override val type: ContinuationFrame.Type<FrameInfiniteLoop> = TYPE

    /**
     * The frame's size is the number of iotas in the body.
     */
    override fun size(): Int = code.size

    override fun breakDownwards(stack: TreeList<Iota>) = true to stack

    /**
     * The frame is always pushed back below FrameEvaluate, so nothing here removes it from the
     * continuation. Each pass adds exactly one to opsConsumed, and paren state is cleared so every
     * run of the body starts outside any parentheses.
     */
    override fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM): CastResult {
        return CastResult(
            ListIota(code), continuation.pushFrame(this).pushFrame(FrameEvaluate(code, true)),
            harness.image.copy(parenCount = 0, parenthesized = TreeList.empty(), opsConsumed = harness.image.opsConsumed + 1),
            listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.THOTH.get()
        )
    }
}
