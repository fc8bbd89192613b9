// Stand-in for Hex Casting's evaluation sounds (the host): no sound is played here.
package at.petrak.hexcasting.common.lib.hex

import java.util.function.Supplier

data class EvalSound(val name: String)

object HexEvalSounds {
    val NORMAL_EXECUTE = EvalSound("normal_execute")
    val HERMES = EvalSound("hermes")
    val THOTH = Supplier { EvalSound("thoth") }
    val NOTHING = Supplier { EvalSound("nothing") }
}
