/*
 * Holds a city's name, numeric id, sort value and code string.
 */
package com.cydalin.core.cloudapi.bean;

public class ECity {
	public String name;
	public int id;
	public int sort;
	public String code;
}
