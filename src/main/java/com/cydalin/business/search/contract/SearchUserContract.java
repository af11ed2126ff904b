/*
 * Empty interface; SearchUserRepository implements it without gaining any methods.
 */
package com.cydalin.business.search.contract;

public interface SearchUserContract {
}
