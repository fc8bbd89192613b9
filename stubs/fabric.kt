// Stand-in for Fabric Loader's initializer interface.
package net.fabricmc.api

interface ModInitializer {
    fun onInitialize()
}
