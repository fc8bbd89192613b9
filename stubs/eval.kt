// Stand-in for Hex Casting's casting environment and step results (the host).
package at.petrak.hexcasting.api.casting.eval

import at.petrak.hexcasting.common.lib.hex.EvalSound
import at.petrak.hexcasting.api.casting.eval.vm.*
import at.petrak.hexcasting.api.casting.iota.Iota
import net.minecraft.class_3218

open class CastingEnvironment(val world: class_3218)

/**
 * Only EVALUATED exists here; Hex Casting's enum also has ERRORED and ESCAPED.
 */
enum class ResolvedPatternType { EVALUATED }

data class OperationResult(val newImage: CastingImage, val sideEffects: List<Any>,
    val newContinuation: SpellContinuation, val sound: EvalSound)

data class CastResult(val cast: Iota, val continuation: SpellContinuation, val newData: CastingImage?,
    val sideEffects: List<Any>, val resolutionType: ResolvedPatternType, val sound: EvalSound)
