// Stand-in for Hex Casting's mishaps (the host): what stops a cast.
package at.petrak.hexcasting.api.casting.mishaps

import at.petrak.hexcasting.api.casting.iota.Iota

abstract class Mishap(message: String) : Throwable(message)

class MishapInvalidIota(val perpetrator: Iota, val reverseIdx: Int, expected: String) :
    Mishap("$perpetrator at $reverseIdx is not $expected") {
    companion object {
        /**
         * Hex Casting translates the name and args into a message; this stub just joins them with
         * spaces.
         */
        fun of(perpetrator: Iota, reverseIdx: Int, name: String, vararg args: Any) =
            MishapInvalidIota(perpetrator, reverseIdx, listOf(name, *args).joinToString(" "))

        fun ofType(perpetrator: Iota, reverseIdx: Int, name: String) = of(perpetrator, reverseIdx, name)
    }
}

class MishapNotEnoughArgs(expected: Int, got: Int) : Mishap("expected $expected iotas, got $got")

class MishapEvalTooMuch : Mishap("too many operations")

class MishapUnescapedValue(perpetrator: Iota) : Mishap("$perpetrator is not executable")

class MishapInvalidPattern : Mishap("no action has this pattern")
