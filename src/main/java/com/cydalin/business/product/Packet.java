package com.cydalin.business.product;

import android.util.SparseArray;

import com.cydalin.business.product.bean.ProductBase;
import com.cydalin.business.product.bean.ProductInfo;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.product.impl.ProductManager;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.core.net.volleyframe.EConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.RequestConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Product lookups for the app: the cloud product list (kept in memory once fetched, keyed by
 * product id) and the local product table of ProductManager for names the cloud has not given.
 */
public class Packet {
    private static final String TAG = "Packet";

    /**
     * Products the app handles by a fixed id.
     */
    public enum Product {
        IPC(ProductType.IPCNeo.id);

        public final int productId;

        Product(int productId) {
            this.productId = productId;
        }
    }

    private static Packet sInstance;

    private final ProductManager mProductManager = new ProductManager();
    private final SparseArray<ProductsInf> mProducts = new SparseArray<ProductsInf>();

    private Packet() {
    }

    public static synchronized Packet getInstance() {
        if (sInstance == null) {
            sInstance = new Packet();
        }
        return sInstance;
    }

    /**
     * The product fetched from the cloud for the id, or null when none has been fetched.
     */
    public ProductsInf getProduct(int productId) {
        synchronized (mProducts) {
            return mProducts.get(productId);
        }
    }

    /**
     * The cloud name of the product when it has one, else the name of the local product table.
     */
    public String gainProductName(int productId) {
        ProductsInf inf = getProduct(productId);
        if (inf != null && inf.getName() != null && inf.getName().length() > 0) {
            return inf.getName();
        }
        ProductInfo info = mProductManager.getProductInfo(ProductType.valueOf(productId));
        return info == null ? null : info.name;
    }

    /**
     * Product data shown for a device found by a scan.
     */
    public ProductBase getProductForScan(int productId) {
        ProductBase base = new ProductBase();
        base.productName = gainProductName(productId);
        return base;
    }

    /**
     * The intent action that opens the control screen of the product, or null when it has none.
     */
    public String gainDeviceControlActiviyt(int productId) {
        String activity;
        switch (ProductType.valueOf(productId)) {
            case CBox:
                activity = "CBoxActivity";
                break;
            case SensorDoorContact:
                activity = "DoorMagnetActivity";
                break;
            case SensorTemperHumidity:
                activity = "DeviceTemperHumidDispActivity";
                break;
            case SensorInfrared:
                activity = "BodySensorActivity";
                break;
            case Switcher:
                activity = "DeviceSwitcherActivity";
                break;
            case Outlet:
                activity = "OutletActivity";
                break;
            case DoorLock:
                activity = "DoorLockActivity";
                break;
            default:
                return null;
        }
        return "com.cydalin.ehouse.ui.device.activity." + activity;
    }

    /**
     * Gives the product of the id, from memory or else from the cloud; null on success when the
     * cloud knows no such product.
     */
    public void getProductInf(final int productId, final OnResultCallback<ProductsInf> cb) {
        getProductInfList(new int[]{productId}, new OnResultCallback<List<ProductsInf>>() {
            @Override
            public void onSuccess(List<ProductsInf> data) {
                ProductsInf found = null;
                for (ProductsInf inf : data) {
                    if (inf.getId() == productId) {
                        found = inf;
                        break;
                    }
                }
                if (cb != null) {
                    cb.onSuccess(found);
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                if (cb != null) {
                    cb.onError(errorCode, e);
                }
            }
        });
    }

    /**
     * Gives the products of the ids. When all are in memory they are given at once; else the ids
     * are asked of the cloud and the answer is kept.
     */
    public void getProductInfList(int[] productIds, final OnResultCallback<List<ProductsInf>> cb) {
        List<ProductsInf> cached = new ArrayList<>();
        synchronized (mProducts) {
            for (int id : productIds) {
                ProductsInf inf = mProducts.get(id);
                if (inf == null) {
                    cached = null;
                    break;
                }
                cached.add(inf);
            }
        }
        if (cached != null) {
            if (cb != null) {
                cb.onSuccess(cached);
            }
            return;
        }
        JSONObject req = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (int id : productIds) {
                ids.put(id);
            }
            req.put(EConstants.PRODUCT_IDS, ids);
        } catch (JSONException e) {
            if (cb != null) {
                cb.onError(-1, e);
            }
            return;
        }
        requestProducts(RequestConfig.CODE_PRODUCT_GET_PRODUCTS, req, cb);
    }

    /**
     * Fetches every product from the cloud and keeps them; cb may be null.
     */
    public void getAllProductInfList(OnResultCallback<List<ProductsInf>> cb) {
        requestProducts(RequestConfig.CODE_PRODUCT_GET_ALL_PRODUCTS, new JSONObject(), cb);
    }

    private void requestProducts(int code, JSONObject req, final OnResultCallback<List<ProductsInf>> cb) {
        CloudAPI.request(TAG, code, req, new ProductsInf[0], new OnResultCallback<ProductsInf[]>() {
            @Override
            public void onSuccess(ProductsInf[] data) {
                List<ProductsInf> list = new ArrayList<>();
                if (data != null) {
                    synchronized (mProducts) {
                        for (ProductsInf inf : data) {
                            if (inf != null) {
                                mProducts.put(inf.getId(), inf);
                                list.add(inf);
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "products:" + list.size());
                if (cb != null) {
                    cb.onSuccess(list);
                }
            }

            @Override
            public void onError(int errorCode, Exception e) {
                LogUtils.e(TAG, "products err:" + errorCode);
                if (cb != null) {
                    cb.onError(errorCode, e);
                }
            }
        });
    }
}
