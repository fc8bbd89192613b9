/*
 * Adds to SpellList.LList a set method that replaces the element at an index in its backing list.
 */
package io.welbera.hexflow.mixin;

import at.petrak.hexcasting.api.casting.SpellList;
import at.petrak.hexcasting.api.casting.iota.Iota;
import io.welbera.hexflow.mixin_interface.MutableSpellList;
import java.util.List;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Makes a spell list writable in place, for nested modify.
 */
@Mixin(SpellList.LList.class)
public abstract class SpellListMixin implements MutableSpellList {
    /**
     * This shadows LList's own private list, so writes land in the list that the spell list reads.
     */
    @Shadow @Final private List<Iota> list;

    @Override
    public void set(int index, Iota newIota) {
        // Throws if the backing list cannot be changed or the index is out of range.
        list.set(index, newIota);
    }
}
