/*
 * Builds product descriptions from a fixed set of product types: getProdctInfo pairs a type with a
 * display name read from Android string resources, then passes it to addSuportActions.
 * ProductManager calls this to fill its cache and reads sSupportProductType to report supported
 * ids. Name lookup needs AppContext to already hold an application.
 */
package com.cydalin.business.product;

import android.content.Context;

import com.cydalin.business.product.bean.ProductInfo;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.product.impl.ProductManager;
import com.cydalin.main.AppContext;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class ProductConfig {

    /**
     * The order here sets the order of ids from ProductManager.getSupportedProductIds; Outlet is
     * not listed here even though the name lookup handles it.
     */
    public static final ProductType[] sSupportProductType = {
            ProductType.CBox,
            ProductType.SensorDoorContact, ProductType.SensorTemperHumidity,
            ProductType.SensorInfrared, ProductType.Switcher, ProductType.IPCNeo
    };

    /**
     * Called from the ProductManager constructor with the new instance; the body does nothing with
     * it.
     */
    public static void setDefauts(ProductManager mgr) {

    }

    public static ProductInfo getProdctInfo(ProductType productId) {
        ProductType id = productId;
        // A fresh ProductInfo is built on every call, so this never returns null and any caching
        // is left to the caller.
        ProductInfo info = new ProductInfo(id, getProductName(id), "");
        addSuportActions(info);
        return info;
    }


    private static void addSuportActions(ProductInfo info) {
        List<String> actions = new ArrayList<>();
        // Switches on the info's id field, so that field holds a ProductType; types without a case
        // add nothing.
        switch (info.id) {
            case CBox: {
                actions.add("");
            }
            break;
            case SensorDoorContact: {
                actions.add("");
            }
            break;
            case SensorTemperHumidity: {
                actions.add("");
            }
            break;
            case SensorInfrared: {
                actions.add("");
            }
            break;
            case Switcher: {
                actions.add("");
            }
            break;
            case Outlet: {
                actions.add("");
            }
            break;
            case IPCNeo: {
                actions.add("");
            }
            break;
        }

    }

    private static String getProductName(ProductType id) {

        String text;
        // The context is fetched on each call rather than stored, so strings come from the
        // application's resources at call time.
        Context context = AppContext.getInstance().getApplication();
        switch (id) {
            case CBox: {
                text = context.getString(R.string.str_name_cbox);
            }
            break;
            case SensorDoorContact: {
                text = context.getString(R.string.str_name_sensordoorcontact);
            }
            break;
            case SensorTemperHumidity: {
                text = context.getString(R.string.str_name_sensor_temp);
            }
            break;
            case SensorInfrared: {
                text = context.getString(R.string.str_name_sensor_infrared);
            }
            break;
            case Switcher: {
                text = context.getString(R.string.str_name_switcher);
            }
            break;
            case Outlet: {
                text = context.getString(R.string.str_name_outlet);
            }
            break;
            // IPCNeo gets a literal here instead of a resource lookup.
            case IPCNeo: {
                text = "";
            }
            break;
            // Any other ProductType constant falls back to the unknown-product string.
            default: {
                text = context.getString(R.string.str_name_product_unknown);
            }
            break;
        }
        return text;
    }
}
