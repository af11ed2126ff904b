package com.cydalin.business.family.bean;

import com.cydalin.spotmau.family.bean.DataPage;

/**
 * The device logs of one day: {@code time} is the day the logs were grouped by, {@code data} the logs.
 */
public class FamilyDevLogList extends DataPage<FamilyDevLog> {
}
