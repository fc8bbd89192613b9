/*
 * Takes no arguments and returns the image with escapeNext set, passing the same continuation back
 * unchanged, so no frames are pushed or popped. It reports no side effects and uses the normal
 * execute sound.
 */
package io.welbera.hexflow.actions

import at.petrak.hexcasting.api.casting.castables.Action
import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.eval.OperationResult
import at.petrak.hexcasting.api.casting.eval.vm.CastingImage
import at.petrak.hexcasting.api.casting.eval.vm.SpellContinuation
import at.petrak.hexcasting.common.lib.hex.HexEvalSounds

object OpWeakEscape: Action {
    override fun operate(env: CastingEnvironment, image: CastingImage, continuation: SpellContinuation): OperationResult {
        return OperationResult(
            // leave call-return stack alone
            image.copy(escapeNext = true),
            listOf(),
            continuation,
            HexEvalSounds.NORMAL_EXECUTE,
        )
    }
}
