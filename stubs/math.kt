// Stand-in for Hex Casting's patterns (the host): a start direction and the angles drawn.
package at.petrak.hexcasting.api.casting.math

enum class HexDir { NORTH_EAST, EAST, SOUTH_EAST, SOUTH_WEST, WEST, NORTH_WEST }

data class HexPattern(val startDir: HexDir, val angles: String) {
    companion object {
        fun fromAngles(signature: String, startDir: HexDir) = HexPattern(startDir, signature)
    }
}
