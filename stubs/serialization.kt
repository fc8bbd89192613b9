// Stand-in for DataFixerUpper's codecs: encodes to and from plain values (numbers, strings, lists, maps).
package com.mojang.serialization

interface Codec<A> {
    fun encode(value: A): Any?
    fun decode(plain: Any?): A

    fun fieldOf(name: String): MapCodec<A> = object : MapCodec<A>() {
        override fun encode(value: A) = mapOf(name to this@Codec.encode(value))
        override fun decode(plain: Map<*, *>) = this@Codec.decode(plain[name])
    }
}

abstract class MapCodec<A> {
    abstract fun encode(value: A): Map<String, Any?>
    abstract fun decode(plain: Map<*, *>): A

    fun <O> forGetter(getter: (O) -> A) = com.mojang.serialization.codecs.RecordCodecBuilder(this, getter)
}
