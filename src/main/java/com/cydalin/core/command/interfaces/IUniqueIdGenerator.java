/*
 * Supplies int identifiers; implementations decide how uniqueness is kept.
 */
package com.cydalin.core.command.interfaces;

public interface IUniqueIdGenerator {

    int generateUniqueId();
}
