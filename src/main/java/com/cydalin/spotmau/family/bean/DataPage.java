/*
 * Pairs a list of items of any type with a time string.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

public class DataPage<T> {
    public String time;
    public List<T> data;
}
