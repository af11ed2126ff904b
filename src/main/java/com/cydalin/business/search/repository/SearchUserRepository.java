/*
 * Runs user searches against the server and reports them through a ResultCallback. getInstance
 * returns one shared instance created by a holder class. search fills a SearchUserRequest, builds
 * a signed SearchUserApi and enqueues the call, so the callback fires later from Retrofit. The
 * callback always gets a code, plus the result only when the body status is 200, and null
 * otherwise.
 */
package com.cydalin.business.search.repository;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.business.search.api.SearchUserApi;
import com.cydalin.business.search.contract.SearchUserContract;
import com.cydalin.business.search.model.SearchUserRequest;
import com.cydalin.business.search.model.SearchUserResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchUserRepository implements SearchUserContract {

    public static SearchUserRepository getInstance() {
        return SearchUserRepositoryHolder.INSTANCE;
    }

    private static class SearchUserRepositoryHolder {
        public final static SearchUserRepository INSTANCE = new SearchUserRepository();
    }
    private String requestTag = "searchManagerRequest";

    public void search(String tag, String keyword, int page, int limit, final ResultCallback<SearchUserResult> callback) {
        StringUtils.checkEmpty(tag);

        // page and limit keep the int default 0 when -1 is passed.
        SearchUserRequest searchUserRequest = new SearchUserRequest();
        searchUserRequest.keyword = keyword;

        // -1 leaves the server default in place
        if (-1 != page) {
            searchUserRequest.page = page;
        }
        if (-1 != limit) {
            searchUserRequest.limit = limit;
        }

        RequestConfig.Builder configBuilder = new RequestConfig.Builder();
        // A new service is built on every search, with a default RequestConfig.
        SearchUserApi searchUserApi = ServiceFactory.createSignedService(SearchUserApi.class, configBuilder.build());
        searchUserApi.searchUser(searchUserRequest).enqueue(new Callback<ApiResponse<SearchUserResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<SearchUserResult>> call, Response<ApiResponse<SearchUserResult>> response) {
                ApiResponse<SearchUserResult> searchUserResultApiResponse = response.body();
                // A body status other than 200 is reported as such; an answer without a body with
                // its HTTP code, or as unreadable (1007) when that code is 2xx.
                if (null != searchUserResultApiResponse && 200 == searchUserResultApiResponse.status) {
                    if (null != callback) {
                        callback.onResultCallback(200, searchUserResultApiResponse.result);
                    }
                } else {
                    if (null != callback) {
                        // For example, HTTP 404 with no body gives 404, and HTTP 204 with no body
                        // gives 1007.
                        callback.onResultCallback(null != searchUserResultApiResponse ? searchUserResultApiResponse.status
                                : response.isSuccessful() ? 1007 : response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SearchUserResult>> call, Throwable t) {
                // Failures with no response, such as network errors, are turned into a code by
                // HttpHelper, with a null result.
                if (null != callback) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }
}
