/*
 * Body for a keyword home search with optional paging. limit and page are boxed, so they stay null
 * until set.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class SearchHomeRequest extends JsonRequest {
    public String keyword;
    public Integer limit;
    public Integer page;

    @Override
    public JsonPayload2 newResPayload() {
        return new SearchHomeResult();
    }
}
