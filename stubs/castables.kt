// Stand-in for Hex Casting's actions (the host).
package at.petrak.hexcasting.api.casting.castables

import at.petrak.hexcasting.api.casting.eval.*
import at.petrak.hexcasting.api.casting.eval.vm.*
import at.petrak.hexcasting.api.casting.iota.Iota
import at.petrak.hexcasting.api.casting.mishaps.MishapNotEnoughArgs
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

interface Action {
    fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult
}

/** Pops argc iotas, bottom first, and pushes what execute returns. */
interface ConstMediaAction : Action {
    val argc: Int

    fun execute(args: List<Iota>, env: CastingEnvironment): List<Iota>

    /**
     * Unlike Hex Casting's ConstMediaAction, this stub charges no media cost: its side effects are
     * always empty.
     */
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        val stack = image.stack.toList()
        if (stack.size < argc) throw MishapNotEnoughArgs(argc, stack.size)
        val rest = stack.size - argc
        return OperationResult(image.copy(stack = stack.take(rest) + execute(stack.drop(rest), env)), listOf(),
            continuation, HexEvalSounds.NORMAL_EXECUTE)
    }
}
