// Stand-in for DataFixerUpper's record codec builder, for records of one field.
package com.mojang.serialization.codecs

import com.mojang.serialization.MapCodec

class RecordCodecBuilder<O, F>(val field: MapCodec<F>, val getter: (O) -> F) {
    class Instance<O> {
        fun <F> group(field: RecordCodecBuilder<O, F>) = P1(field)
    }

    class P1<O, F>(private val f: RecordCodecBuilder<O, F>) {
        /**
         * Ignores instance, unlike DataFixerUpper, which maps the field through it.
         */
        fun apply(instance: Instance<O>, factory: (F) -> O) = object : MapCodec<O>() {
            override fun encode(value: O) = f.field.encode(f.getter(value))
            override fun decode(plain: Map<*, *>) = factory(f.field.decode(plain))
        }
    }

    companion object {
        fun <O> mapCodec(builder: (Instance<O>) -> MapCodec<O>) = builder(Instance())
    }
}
