package com.cydalin.spotmau.dev.switcher.api;

import com.cydalin.spotmau.dev.switcher2.GetSwitcherInfReq;
import com.cydalin.spotmau.dev.switcher2.SetSwitcherInfoReq;
import com.cydalin.spotmau.dev.switcher2.SwitcherInf;

import app.net.http.model.ApiResponse;
import retrofit2.Call;
import retrofit2.v.a_2;
import retrofit2.v.l;

/**
 * Endpoints for a switcher's stored info. get yields a SwitcherInf, and set yields a response with
 * no body.
 */
public interface SwitchApi {
    @l("/device/get_info/")
    Call<ApiResponse<SwitcherInf>> getSwitchInfo(@a_2 GetSwitcherInfReq request);

    @l("/device/set_info/")
    Call<ApiResponse<Void>> setSwitchInfo(@a_2 SetSwitcherInfoReq request);
}
