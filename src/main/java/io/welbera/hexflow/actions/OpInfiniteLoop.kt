/*
 * Pops one iota from the stack and turns it into a body to repeat. A list is used as it is, and a
 * single executable iota becomes a one-element list. An empty body throws a mishap. Otherwise the
 * rest of the stack stays unchanged and a FrameInfiniteLoop holding the body is pushed onto the
 * continuation, which runs it again and again.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.OperationResult
import at.petrak.hexcasting.api.casting.eval.vm.CastingImage
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.mishaps.MishapEvalTooMuch
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import at.petrak.hexcasting.api.casting.mishaps.MishapNotEnoughArgs
import at.petrak.hexcasting.api.utils.TreeList
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

import io.welbera.hexflow.vm.FrameInfiniteLoop

object OpInfiniteLoop : Action {
    override fun operate(
        env: CastingEnvironment,
        image: CastingImage,
        continuation: SpellContinuation
    ): OperationResult {
        val stack = image.stack.toMutableList()
        // On an empty stack this throws MishapNotEnoughArgs(1, 0): one argument needed, none
        // found.
        val topIota = stack.removeLastOrNull() ?: throw MishapNotEnoughArgs(1, 0)
        val code: TreeList<Iota> = when (topIota) {
            is ListIota -> topIota.list
            else -> {
                // Any iota that is neither a list nor executable is rejected at stack position 0
                // as not "evaluatable".
                if (topIota.executable()) TreeList.from(listOf(topIota))
                else throw MishapInvalidIota.of(topIota, 0, "evaluatable")
            }
        }
        // The check runs before any frame is pushed, so an empty body never starts a loop.
        if (code.isEmpty())
            throw MishapEvalTooMuch()

        // The popped iota is gone from the returned stack, no side effects are produced, and the
        // loop frame goes on top of the current continuation.
        return OperationResult(
            image.copy(
                stack = TreeList.from(stack)
            ),
            emptyList(),
            continuation.pushFrame(FrameInfiniteLoop(code)),
            HexEvalSounds.THOTH.get(),
        )
    }
}
