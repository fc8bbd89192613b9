// Stand-in for Hex Casting's casting VM and its continuation (the host).
package at.petrak.hexcasting.api.casting.eval.vm

import at.petrak.hexcasting.api.casting.SpellList
import at.petrak.hexcasting.api.casting.eval.*
import at.petrak.hexcasting.api.casting.iota.*
import at.petrak.hexcasting.api.casting.mishaps.*
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds
import at.petrak.hexcasting.xplat.IXplatAbstractions
import com.mojang.serialization.MapCodec
import net.minecraft.*

data class CastingImage(val stack: TreeList<Iota> = TreeList.empty(), val parenCount: Int = 0,
    val parenthesized: TreeList<Iota> = TreeList.empty(), val escapeNext: Boolean = false, val opsConsumed: Long = 0) {
    fun copy(stack: List<Iota>, opsConsumed: Long = this.opsConsumed) = copy(stack = TreeList.from(stack), opsConsumed = opsConsumed)
}

sealed class SpellContinuation {
    object Done : SpellContinuation()
    data class NotDone(val frame: ContinuationFrame, val next: SpellContinuation) : SpellContinuation()

    fun pushFrame(frame: ContinuationFrame): SpellContinuation = NotDone(frame, this)
}

interface ContinuationFrame {
    /** How the frame is saved and synced; the host's own frames are not saved here. */
    val type: Type<*> get() = throw UnsupportedOperationException()

    fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM): CastResult

    /** Whether a break stops at this frame, and the stack it leaves. */
    fun breakDownwards(stack: TreeList<Iota>): Pair<Boolean, TreeList<Iota>>

    fun size(): Int

    interface Type<U : ContinuationFrame> {
        fun codec(): MapCodec<U>
        fun streamCodec(): class_9139<class_9129, U>
    }
}

/** Runs a list one iota at a time. */
data class FrameEvaluate(val list: TreeList<Iota>, val isMetacasting: Boolean) : ContinuationFrame {
    override fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM) =
        if (list.isEmpty()) FrameFinishEval.evaluate(continuation, level, harness)
        else harness.executeInner(list[0], continuation.pushFrame(FrameEvaluate(TreeList.from(list.drop(1)), isMetacasting)))

    override fun breakDownwards(stack: TreeList<Iota>) = false to stack
    override fun size() = list.size
}

/** Marks the end of an evaluation: a break stops here. */
object FrameFinishEval : ContinuationFrame {
    override fun evaluate(continuation: SpellContinuation, level: class_3218, harness: CastingVM) =
        CastResult(NullIota(), continuation, null, listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.NOTHING.get())

    override fun breakDownwards(stack: TreeList<Iota>) = true to stack
    override fun size() = 0
}

class CastingVM(var image: CastingImage, val env: CastingEnvironment) {
    /** Casts the iotas frame by frame, within the op limit; returns the mishap that stopped the cast. */
    fun queueExecuteAndWrapIotas(iotas: List<Iota>, world: class_3218): Mishap? {
        var continuation = SpellContinuation.Done.pushFrame(FrameEvaluate(SpellList.LList(iotas), false))
        try {
            while (continuation is SpellContinuation.NotDone) {
                val result = continuation.frame.evaluate(continuation.next, world, this)
                result.newData?.let { image = it }
                continuation = result.continuation
                if (image.opsConsumed > 100_000) throw MishapEvalTooMuch()
            }
        } catch (mishap: Mishap) {
            return mishap
        }
        return null
    }

    /** Pushes an escaped iota, else runs the action whose pattern it is. */
    fun executeInner(iota: Iota, continuation: SpellContinuation): CastResult {
        if (image.escapeNext) {
            return CastResult(iota, continuation, image.copy(stack = TreeList.from(image.stack + iota), escapeNext = false),
                listOf(), ResolvedPatternType.EVALUATED, HexEvalSounds.NORMAL_EXECUTE)
        }
        if (iota !is PatternIota) throw MishapUnescapedValue(iota)
        val entry = IXplatAbstractions.actionRegistry.firstOrNull { it.prototype.angles == iota.pattern.angles }
            ?: throw MishapInvalidPattern()
        val result = entry.action.operate(env, image.copy(opsConsumed = image.opsConsumed + 1), continuation)
        return CastResult(iota, result.newContinuation, result.newImage, result.sideEffects, ResolvedPatternType.EVALUATED, result.sound)
    }
}
