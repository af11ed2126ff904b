package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * Reply of {@link CloudVisitorTimeRangeRequest}: the visitor counts of the time range.
 */
public class CloudVisitorTimeRangeRes extends JsonResponse {

    public VisitorStat result;
}
