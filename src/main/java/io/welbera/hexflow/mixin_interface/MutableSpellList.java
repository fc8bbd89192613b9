/*
 * Declares one operation, set, which takes an index and a new Iota to store there.
 */
package io.welbera.hexflow.mixin_interface;

import at.petrak.hexcasting.api.casting.iota.Iota;

public interface MutableSpellList {
    void set(int index, Iota newIota);
}
