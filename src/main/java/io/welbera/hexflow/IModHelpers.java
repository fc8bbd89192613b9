/*
 * Declares one method, which answers true or false for a given mod id string.
 */
package io.welbera.hexflow;

public interface IModHelpers {
    boolean modLoaded(String modId);
}
