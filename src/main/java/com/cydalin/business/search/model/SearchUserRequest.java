/*
 * Search body holding the keyword and paging values; newResPayload names SearchUserResponse as the
 * reply type.
 */
package com.cydalin.business.search.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class SearchUserRequest extends JsonRequest {
    public String keyword;
    public int page;
    public int limit;

    @Override
    public JsonPayload2 newResPayload() {
        return new SearchUserResponse();
    }
}
