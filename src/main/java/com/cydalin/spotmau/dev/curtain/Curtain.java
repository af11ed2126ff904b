/*
 * Models a curtain device: whether it rolls up and down, which way it opens, and whether it still
 * needs boundary calibration. config() sets rollSupported from the product's attribute list, and
 * every type lookup branches on that flag: rolling curtains become UpDownOpen at once, while
 * others ask the server through CurtainApi. The type found is cached in curtainType, and when a
 * known type arrives the device nickname is refreshed through DeviceCenter. Real-time status
 * strings are parsed into CurtainStatusPayload for the calibration check.
 */
package com.cydalin.spotmau.dev.curtain;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.api.CurtainApi;
import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoReqPayload;
import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoResPayload;
import com.cydalin.spotmau.dev.curtain.payload.CurtainSetReqPayload;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 窗帘设备
 *
 */
public class Curtain extends DeviceBase {

    /**
     * 窗帘类型
     */
    public enum CurtainType {
        LeftOpen(1),
        RightOpen(2),
        LROpen(3),
        UpDownOpen(4)// 上下拉方式
        ;

        public final int id;

        CurtainType(int id) {
            this.id = id;
        }

        /**
         * Maps a server type id to its constant; any id outside 1 to 4, such as 0 or 7, falls back
         * to LROpen, whereas the String valueOf would throw.
         */
        public static CurtainType valueOf(int id) {
            switch (id) {
                case 1:
                    return LeftOpen;
                case 2:
                    return RightOpen;
                case 3:
                    return LROpen;
                case 4:
                    return UpDownOpen;
                default:
                    return LROpen;
            }
        }
    }

    /**
     * Null until learned; getCurtainType and fetchCurtainType fill it, and a null query result
     * leaves it null, so the next lookup asks the server again.
     */
    public CurtainType curtainType;
    public boolean rollSupported = false;//上下拉或左右拉

    public Curtain(String did, int pid) {
        super(did, pid, CategoryType.Curtain);
    }

    /**
     * 是否为双电机启动, 默认单电机启动
     */
    public boolean isDualMotor() {
        // True only for the two product ids below; every other product counts as single motor.
        int productId = this.productId;
        if (productId == 2704 || productId == 2703)
            return true;
        else
            return false;
    }

    /**
     * 是否需要边界校准
     *
     * @return <branch>
     * 1. 不支持, 返回false <p/>
     * 2. 支持并且单电机, 返回false <p/>
     * 3. 支持并且双电机, 未校准返回true <p/>
     * 4. 支持并且双电机, 已经校准, 返回false
     */
    public boolean needsBoundaryCalibration() {
        // Null when there is no real-time status string yet, which makes the check return false.
        // Example: a rolling dual-motor curtain reporting close_per = NO_BOUND (-255) returns true
        // even if both boundaries are non-zero.
        CurtainStatusPayload status = (CurtainStatusPayload) transformRealTimeStatus(getRealTimeStatus());
        // 必须得支持, 才能需要校准
        return (status != null
                && rollSupported
                && isDualMotor()
                && (status.close_boundary == 0
                || status.open_boundary == 0
                || status.close_per == CurtainStatusPayload.NO_BOUND));
    }

    @Override
    public void config() {
        // rollSupported is only ever set to true here and never reset; the type lookups read it,
        // so before config runs a rolling curtain is treated as side-opening.
        List<String> attrs = ProductManager.Companion.getInstance().getAttrs(productId);
        if (null != attrs && attrs.size() > 0) {
            if (attrs.contains("ROLL")) {
                // 如果包含 上下拉 属性, 说明是上下拉的窗帘模式
                rollSupported = true;
            }
        }
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String rtStatus) {
        // A null or empty string yields null rather than a parse attempt.
        if (!TextUtils.isEmpty(rtStatus)) {
            CurtainStatusPayload payload = new CurtainStatusPayload();
            return (JsonPayload2) payload.fromJson(rtStatus);
        }

        return null;
    }

    public CurtainType getCurtainType() {
        if (curtainType == null) {
            // 如果不支持上下拉,需要向服务器查询以确定窗帘的开合方式
            if (!rollSupported) {
                // Starts an asynchronous query whose result is cached later; this call still
                // returns LROpen, and each call made before the reply arrives starts another
                // query.
                fetchCurtainType(null);
                return CurtainType.LROpen;// 如果不支持上下拉且curtainType为空, 则默认为左右拉
            } else {
                curtainType = CurtainType.UpDownOpen;
            }
        }

        return curtainType;
    }

    /**
     * 获取窗帘类型
     */
    public void fetchCurtainType(final ResultCallback<CurtainType> callback) {
        // A cached type is reported straight away with code 200; only an unknown type on a
        // non-rolling curtain goes to the server.
        if (curtainType == null) {
            if (!rollSupported) {
                queryCurtainType(new ResultCallback<CurtainType>() {

                    @Override
                    public void onResultCallback(int result, CurtainType curtainType) {
                        // The caller gets 200 and LROpen in place of a null type, whatever code
                        // the query returned.
                        if (callback != null)
                            callback.onResultCallback(200, curtainType == null ? CurtainType.LROpen : curtainType);

                        // Stored even when null, so a failed query leaves the type unknown.
                        Curtain.this.curtainType = curtainType;

                        if (curtainType != null)
                            DeviceCenter.getInstance().setNickname(Curtain.this, nickName);
                    }
                });
                return;
            } else {
                // 如果支持上下拉, curtainType是上下拉
                curtainType = CurtainType.UpDownOpen;
            }
        }

        if (callback != null)
            callback.onResultCallback(200, curtainType);
    }

    /**
     * 设置窗帘的位置
     */
    public void setPosition(int position, ResultCallback<Boolean> callback) {
        // The command is built by getCoapApi(), which also receives the callback, and is then
        // handed to sendCommand.
        sendCommand(getCoapApi().setPosition(position, callback));
    }

    /**
     * 同步设置窗帘的类型
     */
    public void syncCurtainType(final CurtainType curtainType, final ResultCallback<Boolean> callback) {
        // Sends the new type id for this device id; the cached type and nickname change only after
        // the server answers with status 200.
        CurtainSetReqPayload reqPayload = new CurtainSetReqPayload();
        reqPayload.curtain_type = curtainType.id;
        reqPayload.device_id = id;

        ServiceFactory factory = null;
        CurtainApi iCurtainApi = factory.createSignedService(CurtainApi.class, new RequestConfig.Builder().https(true).build());

        iCurtainApi.setProtectedInfo(reqPayload).enqueue(new Callback<ApiResponse<Void>>() {

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                ApiResponse<Void> resultPayload = response.body();

                if (resultPayload != null && resultPayload.status == 200) {
                    Curtain.this.curtainType = curtainType;
                    DeviceCenter.getInstance().setNickname(Curtain.this, Curtain.this.nickName);
                }

                // Any HTTP response, accepted or not, reports 200 to the caller; only a transport
                // failure reports -1.
                if (null != callback) {
                    callback.onResultCallback(200, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (null != callback) {
                    callback.onResultCallback(-1, null);
                }
            }
        });

    }



     public void queryCurtainType(final ResultCallback<CurtainType> callback) {
        // Rolling curtains need no request: the type is set to UpDownOpen and the method returns
        // at once.
        if (rollSupported) {
            curtainType = CurtainType.UpDownOpen;
            return;
        }

        CurtainInfoReqPayload reqPayload = new CurtainInfoReqPayload();
        reqPayload.device_id = id;
        // Asks only for the curtain_type entry of the device's protected info.
        reqPayload.params = new String[] {"curtain_type"};
        CurtainApi iCurtainApi = ServiceFactory.createSignedService(CurtainApi.class, new RequestConfig.Builder().https(true).build());

        iCurtainApi.getProtectedInfo(reqPayload).enqueue(new Callback<ApiResponse<CurtainInfoResPayload.CurtainInfo>>() {

            @Override
            public void onResponse(Call<ApiResponse<CurtainInfoResPayload.CurtainInfo>> call, Response<ApiResponse<CurtainInfoResPayload.CurtainInfo>> response) {
                ApiResponse<CurtainInfoResPayload.CurtainInfo> payload = response.body();

                // Status 200 maps result.curtain_type through CurtainType.valueOf, so an id of 2
                // gives RightOpen; any other status gives null.
                CurtainType curtainType = payload != null && payload.status == 200 ? CurtainType.valueOf(payload.result.curtain_type) : null;

                if (callback != null) {
                    callback.onResultCallback(200, curtainType);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CurtainInfoResPayload.CurtainInfo>> call, Throwable t) {
                if (callback != null) {
                    // Transport failures become an error code through HttpHelper and are paired
                    // with a null type.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });

    }
}
