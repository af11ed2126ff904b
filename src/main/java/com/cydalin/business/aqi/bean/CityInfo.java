package com.cydalin.business.aqi.bean;

import com.cydalin.core.cloudapi.bean.ECity;

/**
 * A city of the hot-city list (id, name, sort order, code).
 */
public class CityInfo extends ECity {
}
