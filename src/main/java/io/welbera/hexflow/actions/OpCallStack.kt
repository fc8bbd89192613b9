/*
 * Runs a pattern or a list of patterns on a fresh stack that holds only a chosen number of items,
 * taken from just beneath the code. An optional count sits on top, the code sits below it, and the
 * arguments sit below that. Three frames are pushed so that evaluation runs first, then
 * FrameFinishEval, then FrameRecoverStack with the leftover stack.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.SpellList
import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.OperationResult
import at.petrak.hexcasting.api.casting.eval.vm.CastingImage
import at.petrak.hexcasting.api.casting.eval.vm.FrameEvaluate
import at.petrak.hexcasting.api.casting.eval.vm.FrameFinishEval
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.api.casting.getIntBetween
import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.iota.ListIota
import at.petrak.hexcasting.api.casting.mishaps.MishapInvalidIota
import at.petrak.hexcasting.api.casting.mishaps.MishapNotEnoughArgs
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds
import io.welbera.hexflow.vm.FrameRecoverStack

// Evaluates code on a stack holding only the carried args; the remaining stack is restored afterwards
object OpCallStack : Action {
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        val stack = image.stack.toMutableList()
        if (stack.isEmpty()) {
            throw MishapNotEnoughArgs(1, 0)
        }
        // how many args does the op receive?
        var args = 0
        // A number on top is read as the argument count. Without one there are zero arguments, and
        // index shifts the position reported in the code mishap.
        val index = if (stack.last() is DoubleIota) 1 else 0

        if (index == 1) {
            if (stack.size <= 1)
                throw MishapNotEnoughArgs(2, 1)

            // The upper bound size - 2 leaves room for the count and the code, so the pops below
            // never run out. For example, stack [x, y, code, 2] allows at most 2.
            args = stack.getIntBetween(stack.size - 1, 0, stack.size - 2)
            stack.removeLastOrNull()
        }

        val codeiota = stack.removeLastOrNull()!!
        val code = when (codeiota) {
            is ListIota -> codeiota.list
            else -> {
                if (!codeiota.executable()) {
                    throw MishapInvalidIota.of(codeiota, index, "evaluatable")
                } else {
                    // A lone executable iota is wrapped into a one-element list, so both forms
                    // reach FrameEvaluate the same way.
                    SpellList.LList(listOf(codeiota))
                }
            }
        }

        // stack for the call
        val callStack = mutableListOf<Iota>()
        for (i in 0 until args) {
            callStack.add(stack.removeLastOrNull()!!)
        }
        // Popping yields the arguments top-first, and reversing restores their stack order. For
        // example, [x, y, z] with 2 args gives [y, z] and leaves [x].
        callStack.reverse()

        // evaluation runs first, then finish-eval, then the remaining stack is restored
        val newCont = continuation
            .pushFrame(FrameRecoverStack(stack))
            .pushFrame(FrameFinishEval)
            .pushFrame(FrameEvaluate(code, true))

        return OperationResult(
            image.copy(
                stack = callStack,
                opsConsumed = image.opsConsumed + 1
            ), listOf(), newCont, HexEvalSounds.HERMES,
        )

    }
}
