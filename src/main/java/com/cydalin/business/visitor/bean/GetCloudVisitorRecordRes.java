package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

/**
 * Reply of {@link GetCloudVisitorRecordRequest}: the visitor records found.
 */
public class GetCloudVisitorRecordRes extends JsonResponse {

    public List<CloudVisitorRecord> result;
}
