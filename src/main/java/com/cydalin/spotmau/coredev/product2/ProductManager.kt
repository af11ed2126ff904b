/*
 * Keeps one process-wide table of product info keyed by product id, plus a category table and
 * per-category device resolvers. init fills the product table from a JSON cache stored under the
 * current app version code, or from a bundled asset file when there is no cache or it fails to
 * parse. Later network calls merge fresh product and category data into these tables, and product
 * results are written back to the cache. Every access to the product table goes through one shared
 * lock. init should run before lookups or startUpdating, because resetConfig only asks the server
 * about ids that are already in the table.
 */
package com.cydalin.spotmau.coredev.product2

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import app.net.http.HttpHelper
import app.net.http.ServiceFactory
import app.net.http.model.ApiResponse
import app.net.http.model.RequestConfig
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.cydalin.common.ResultCallback
import com.cydalin.common.log.SpLogger
import com.cydalin.common.util.AppInfoUtils
import com.cydalin.common.util.JsonConfig
import com.cydalin.common.util.JsonDeserializerAdapter
import com.cydalin.common.util.JsonUtils
import com.cydalin.spotmau.coredev.api.DeviceResolver
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice
import com.cydalin.spotmau.coredev.hal.CategoryType
import com.cydalin.spotmau.coredev.hal.DeviceBase
import com.cydalin.spotmau.coredev.product.CategoryInfo
import com.cydalin.spotmau.coredev.product.ProductIdsRequest
import com.cydalin.spotmau.coredev.product.ProductInfo
import com.cydalin.spotmau.coredev.product.interfaces.IProductCloudService
import com.cydalin.spotmau.coredev.product.interfaces.IProductManager
import com.cydalin.spotmau.coredev.productapi.ProductApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ProductManager private constructor() : IProductManager, IProductCloudService {
    companion object {
        /**
         * The cache key is configKeyPrefix followed by the version code, so version 42 reads and
         * writes "cfg_v42".
         */
        private var configFileName = "productconfig.txt"
        private var tag = "ProductCfg"
        private var prefsName = "ProductCfg"
        private var configKeyPrefix = "cfg_v"
        @JvmStatic
        val instance : ProductManager
            get() = ProductManagerHolder.holder
        /**
         * Guards infoMap; every read and write of it in this class is wrapped in
         * synchronized(lock).
         */
        private val lock = Any()
    }

    // Holds the singleton, created when first requested.
    private object ProductManagerHolder {
        val holder = ProductManager()
    }

    /**
     * Set in init. Until then it stays 0, so a save made before init would use the key "cfg_v0".
     */
    private var versionCode: Int = 0

    override fun getProductName(model: Int) : String? {
        return getProductInfo(model)?.name
    }

    //读取文件
    private fun readFromAssets(context: Context): MutableList<ProductInfo>? {
        var bf: BufferedReader? = null
        try {
            bf = BufferedReader(InputStreamReader(context.assets.open(configFileName)))
            var line: String? = bf.readLine()
            if (line == null) {
                return null
            }
            val buffer = StringBuffer()
            while (line != null) {
                buffer.append(line)
                line = bf.readLine()
            }
            return JsonUtils.fromJson2(buffer.toString(), object : TypeToken<List<ProductInfo>>() {}.type)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bf?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return null
    }

    /**
     * Keyed by ProductInfo.id. It starts empty, so every lookup returns null until init or a
     * network merge fills it.
     */
    private val infoMap = SparseArray<ProductInfo>()

    override fun getProductInfo(proId: Int): ProductInfo? {
        synchronized(lock, { return infoMap.get(proId) })
    }

    /**
     * The JSON snapshot is taken under the lock, so a concurrent merge cannot change the map while
     * it is being serialized. The store is cleared before the single current-version entry is
     * written and saved.
     */
    private fun saveConfig() {

            val cfgFile = JsonConfig.getInstance(prefsName)
            cfgFile.clear()
            val requestJson = synchronized(lock) { JsonUtils.toJsonObject(infoMap) }
            cfgFile.putJsonObject("$configKeyPrefix$versionCode", requestJson)
            SpLogger.logDebug(tag, "save product cfg--")

        cfgFile.save()
    }

    /**
     * On a cache miss the asset list replaces the table. On a hit the cached map is merged in with
     * setInfoMap, which does not clear existing entries.
     */
    override fun init(app: Application) {

        versionCode = AppInfoUtils.getVersionCode(app, app.packageName)
        val cfgFile = JsonConfig.getInstance(prefsName)
        val json = cfgFile.getJsonObject("$configKeyPrefix$versionCode")
        if (json == null) {
            SpLogger.logDebug(tag, "no product cfg!")
            resetProductInfos(readFromAssets(app))
            SpLogger.logDebug(tag, "asset default product cfg--")
            return
        }
        try {
            // The deserializer adapter is registered for this exact SparseArray<ProductInfo> type,
            // so Gson uses it for the whole cached map.
            val type = object : TypeToken<SparseArray<ProductInfo>>() {}.type
            val map: SparseArray<ProductInfo>? = GsonBuilder().
                    registerTypeAdapter(type, JsonDeserializerAdapter(ProductInfo::class.java)).create()
                    .fromJson(json.toString(), type)
            // A parse failure is logged and the bundled asset list is loaded instead.
            setInfoMap(map)
            SpLogger.logDebug(tag, "local product cfg--")
        } catch (e: Exception) {
            SpLogger.logError(tag, "read product cfg err-$e")
            resetProductInfos(readFromAssets(app))
        }
    }

    /**
     * Binding a second resolver for the same categoryType replaces the first one, because
     * SparseArray.put overwrites.
     */
    override fun bindDeviceCreator(categoryType: Int, creator: DeviceResolver): Unit {
        creators.put(categoryType, creator)
    }

    override fun createDevice(deviceId: String, modelId: Int, categoryType: Int): DeviceBase {
        val creator = creators.get(categoryType)
        if (creator != null) {
            return creator.resolveDevice(deviceId, modelId)
        }
        // With no bound resolver, callers still get a device object, built from the category type.
        return PlaceholderDevice(deviceId, modelId, CategoryType.valueOf(categoryType))
    }

    /**
     * Merges without clearing; a null or empty list changes nothing. If two entries share an id,
     * the later one wins.
     */
    private fun addProductInfos(infos: MutableList<ProductInfo>?): Unit {
        if (infos == null || infos.isEmpty()) {
            return
        }
        synchronized(lock, {
            for (info in infos) {
                infoMap.put(info.id, info)
            }
        })
    }


    override fun startUpdating(ctx: Context) {
        resetConfig()
    }

    /**
     * Copies each key/value pair into the table. Ids already present are overwritten, other ids
     * are kept, and a null map is ignored.
     */
    fun setInfoMap(map: SparseArray<ProductInfo>?) {
        synchronized(lock, {
            if (map != null) {
                var size = map.size()
                for (i in 0 until size) {
                    val key = map.keyAt(i)
                    infoMap.put(key, map.valueAt(i))
                }
            }
        })
    }

    /**
     * Both requests are asynchronous and pass no callback. If the table is empty, the product
     * request is sent with an empty id list.
     */
    override fun resetConfig() {
        reqProductInfoByProductIds(getSupportedProductIds(), null)
        reqAllCategory(null)
    }

    /**
     * Unlike addProductInfos, this replaces the whole table; a null list leaves it empty.
     */
    private fun resetProductInfos(infos: MutableList<ProductInfo>?) {
        synchronized(lock, {
            infoMap.clear()
            if (infos != null) {
                for (info in infos) {
                    infoMap.put(info.id, info)
                }
            }
        })
    }

    /**
     * Looks first in the category table, then scans products for the first one whose category_id
     * matches and takes its category text. If both lookups fail, a category fetch is started but
     * its result is not awaited, so this call returns null or empty. A later call can succeed once
     * categoryInfoMap has been filled.
     */
    fun getCategoryName(cateogryId: Int): String? {
        var name = categoryInfoMap.get(cateogryId)?.name
        if (TextUtils.isEmpty(name)) {
            synchronized(lock, {
                var size = infoMap.size()
                for (i in 0 until size) {
                    val info = infoMap.valueAt(i)
                    if (info != null && info.category_id == cateogryId) {
                        name = info.category
                        break
                    }
                }
            })
        }

        if (TextUtils.isEmpty(name)) {
            reqAllCategory(null)
        }
        return name
    }

    /**
     * Returns a new list of the current keys in ascending order, since SparseArray keeps its keys
     * sorted.
     */
    override fun getSupportedProductIds(): MutableList<Int> {
        synchronized(lock, {
            val ids: MutableList<Int> = mutableListOf()
            var size = infoMap.size()
            for (i in 0 until size) {
                ids.add(infoMap.keyAt(i))
            }
            SpLogger.logDebug(tag, "getSupportedProductIds:" + ids)
            return ids
        })
    }

    /**
     * Null when no product has this id or the product's attrs is null.
     */
    override fun getAttrs(proId: Int): List<String>? {
        synchronized(lock, {
            return infoMap.get(proId)?.attrs?.asList()
        })
    }

    private val categoryInfoMap: SparseArray<CategoryInfo> = SparseArray()
    /**
     * The 15 is only an initial capacity; more resolvers can still be bound.
     */
    private val creators: SparseArray<DeviceResolver> = SparseArray(15)

    /**
     * The callback gets the resolved error code on transport failure. It gets the body's status,
     * or the HTTP code, with a null list when the status is not 200. On success the categories are
     * merged into categoryInfoMap without clearing it.
     */
    override fun reqAllCategory(callback: ResultCallback<MutableList<CategoryInfo>?>?) {
        ServiceFactory.createSignedService(ProductApi::class.java, RequestConfig.Builder().build()).listCategories().enqueue(object : Callback<ApiResponse<MutableList<CategoryInfo>>> {
            override fun onFailure(call: Call<ApiResponse<MutableList<CategoryInfo>>>?, t: Throwable) {
                callback?.onResultCallback(HttpHelper.resolveErrorCode(t), null)
            }

            override fun onResponse(call: Call<ApiResponse<MutableList<CategoryInfo>>>?, response: Response<ApiResponse<MutableList<CategoryInfo>>>?) {
                var status = response?.body()
                if (status == null || status.status != 200) {
                    // A missing body falls back to the HTTP code, so a 500 reply with no body
                    // reports 500.
                    callback?.onResultCallback(status?.status ?: response!!.code(), null)
                } else {
                    var result = status.result
                    SpLogger.logDebug(tag, "req all category result:" + result)
                    if (result != null) {
                        for (info in result) {
                            categoryInfoMap.put(info.id, info)
                        }
                    }
                    callback?.onResultCallback(status.status, result)
                }
            }
        })
    }

    /**
     * Follows the same status handling as reqAllCategory. A successful non-null result is merged
     * into the product table and then persisted. A null result skips both steps but is still
     * reported with status 200.
     */
    override fun reqProductInfoByProductIds(productIds: MutableList<Int>, callback: ResultCallback<MutableList<ProductInfo>?>?) {
        var productIdRequest = ProductIdsRequest(productIds)
        ServiceFactory.createSignedService(ProductApi::class.java, RequestConfig.Builder().build()).listProducts(productIdRequest).enqueue(object : Callback<ApiResponse<MutableList<ProductInfo>>> {
            override fun onFailure(call: Call<ApiResponse<MutableList<ProductInfo>>>?, t: Throwable) {
                callback?.onResultCallback(HttpHelper.resolveErrorCode(t), null)
            }

            override fun onResponse(call: Call<ApiResponse<MutableList<ProductInfo>>>?, response: Response<ApiResponse<MutableList<ProductInfo>>>?) {
                var status = response?.body()
                if (status == null || status.status != 200) {
                    callback?.onResultCallback(status?.status ?: response!!.code(), null)
                } else {
                    var result = status.result
                    if (result != null) {
                        for (info in result) {
                            SpLogger.logDebug(tag, "req product inf result:" + info)
                        }
                        addProductInfos(result)
                        // Saves after merging, so the cache holds the full merged table, including
                        // products that were not part of this request.
                        saveConfig()
                    }
                    callback?.onResultCallback(status.status, result)
                }
            }
        })
    }
}
