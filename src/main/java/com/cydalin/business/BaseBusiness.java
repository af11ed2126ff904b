/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.cydalin.business;

public abstract class BaseBusiness {
}
