/*
 * A continuation frame that holds a saved stack. Evaluating it, or passing a break through it,
 * puts the saved iotas beneath the current stack; the break is not stopped. Its TYPE pairs a map
 * codec with a stream codec, so the frame can be saved and synced.
 */
package io.welbera.hexflow.vm

import at.petrak.hexcasting.api.casting.eval.CastResult
import at.petrak.hexcasting.api.casting.eval.ResolvedPatternType
import at.petrak.hexcasting.api.casting.eval.vm.CastingVM
import at.petrak.hexcasting.api.casting.eval.vm.ContinuationFrame
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.IotaType
import at.petrak.hexcasting.api.casting.iota.NullIota
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

import com.mojang.serialization.MapCodec
import com.mojang.serialization.codecs.RecordCodecBuilder

import net.minecraft.class_3218
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Puts the stack saved by a call back beneath what the call left.
 */
data class FrameRecoverStack(val stack: TreeList<Iota>): ContinuationFrame {
    /**
     * Lets callers pass a plain list, which is wrapped in a TreeList.
     */
    constructor(stack: List<Iota>) : this(TreeList.from(stack))

    companion object {
        // @JvmField exposes TYPE as a static field, which is the value HexFlow registers.
        @JvmField val TYPE = object : ContinuationFrame.Type<FrameRecoverStack> {
            // The saved form is a map with a single key, stack, whose value is the list of typed
            // iotas.
            val CODEC: MapCodec<FrameRecoverStack> = RecordCodecBuilder.mapCodec { instance ->
                instance.group(
                    TreeList.codecOf(IotaType.TYPED_CODEC).fieldOf("stack").forGetter(FrameRecoverStack::stack)
                ).apply(instance, ::FrameRecoverStack)
            }
            // The bytes are the count of iotas, then each iota with its type byte. Decoding
            // rebuilds the frame through the TreeList constructor.
            val STREAM_CODEC: class_9139<class_9129, FrameRecoverStack> = class_9139.method_56434(
                IotaType.TYPED_STREAM_CODEC.method_56433(TreeList.streamCodecOp()), FrameRecoverStack::stack,
                ::FrameRecoverStack
            )
            override fun codec() = CODEC
            override fun streamCodec() = STREAM_CODEC
        }
    }

    /**
     * Every instance reports the one shared TYPE, so saving finds the codecs above.
     */
    override val type: ContinuationFrame.Type<FrameRecoverStack> = TYPE

    /**
     * The size is the number of saved iotas, for example 3 for a saved 7 8 9.
     */
    override fun size(): Int = stack.size

    /**
     * A break passing through restores the saved stack the same way and goes on down.
     */
    override fun breakDownwards(stack: TreeList<Iota>) = false to TreeList.from(this.stack + stack)

    override fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM): CastResult {
        // The saved iotas go first: with 7 8 9 saved and the call leaving 5, the stack becomes 7 8
        // 9 5. The continuation passed in is returned unchanged, so evaluation moves on to the
        // frame below.
        return CastResult(
            NullIota(), continuation, harness.image.copy(stack = stack + harness.image.stack),
            listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.NOTHING.get()
        )
    }
}
