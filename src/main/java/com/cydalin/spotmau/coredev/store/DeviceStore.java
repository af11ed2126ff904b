/*
 * Persists devices through greenDAO by converting DeviceBase objects to EZDevice rows and back. On
 * insert and update, the extra data is encoded with CodecUtils and the row is tagged "new". On
 * read, it is decoded only from rows that carry that tag. Devices are rebuilt through
 * ProductManager from the row's id, product id and category id, and the remaining fields are
 * copied over.
 */
package com.cydalin.spotmau.coredev.store;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.CodecUtils;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.EZDevice;
import com.cydalin.spotmau.db.bean.EZDeviceDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DeviceStore {
    private static DeviceStore instance;
    /**
     * Fetched once when the class initialises, so DaoManager must be ready before DeviceStore is
     * first touched.
     */
    private static EZDeviceDao dao = DaoManager.getInstance().getEZDeviceDao();
    public static DeviceStore getInstance(){
        if(instance == null)
            instance = new DeviceStore();
        return instance;
    }

    private EZDevice toEntity(DeviceBase dev){
        EZDevice en = new EZDevice();
        en.setId(dev.id);
        // Reads category.id, so the device's category must be set before it is stored.
        en.setCategoryId(dev.category.id);
        en.setProductId(dev.productId);
        en.setName(dev.name);
        en.setNickNo(dev.nickName);
        en.setFirmwareVerion(dev.firmwareVerion);
        en.setSecureData(dev.getSecureData());
        en.setExtra(dev.getExtraData());
        en.setExtendData(dev.getExtendData());
        return en;
    }

    /**
     * Returns -1 only for a null device; otherwise it returns 1 whatever the DAO does.
     */
    public int updateDevice(DeviceBase dev){
        if(dev == null)
            return -1;

        EZDevice de = toEntity(dev);
        try {

            if(de != null){
                // If encoding throws, the exception is logged, the raw extra is kept and no "new"
                // tag is set. toDevice then skips the extra entirely when it reads the row back.
                de.setExtra(CodecUtils.encode(de.getExtra()));
                de.setExtraStatus("new");
            }

        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }
        dao.update(de);
        return 1;
    }

    private DeviceBase toDevice(EZDevice entity){
        // The device object comes from ProductManager, so its concrete type follows the stored
        // product and category ids.
        DeviceBase dev = ProductManager.Companion.getInstance().createDevice(entity.getId(), entity.getProductId(), entity.getCategoryId());
        dev.name = entity.getName();
        dev.nickName = entity.getNickNo();
        dev.firmwareVerion = entity.getFirmwareVerion();
        try {
            // Rows without the "new" tag, or with a null extra, leave the device's extra data
            // unset rather than decoding it.
            if("new".equals(entity.getExtraStatus()) && entity.getExtra() != null)
                dev.setExtraData(CodecUtils.decode(entity.getExtra()));
        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }

        dev.setExtendData(entity.getExtendData());
        dev.setSecureData(entity.getSecureData());


        return dev;
    }

    public DeviceBase queryDevice(String devId){
        QueryBuilder<EZDevice> query = dao.queryBuilder();
        query.where(EZDeviceDao.Properties.Id.eq(devId));
        List<EZDevice> items = query.list();
        // Only the first matching row is converted; no match returns null.
        if(items != null && items.size() > 0 && items.get(0) != null){
            return toDevice(items.get(0));
        }

        return null;
    }

    public long insertDevice(DeviceBase dev){
        if(dev == null)
            return -1;

        EZDevice de = toEntity(dev);
        try {

            if(de != null){
                de.setExtra(CodecUtils.encode(de.getExtra()));
                de.setExtraStatus("new");
            }

        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }
        // Returns the value of the DAO insert, or -1 for a null device; a failed encode still
        // inserts the row with the raw extra.
        return dao.insert(de);
    }

    public int deleteDevice(String devId){
        // Deletes by primary key and returns 1 whether or not a row existed.
        dao.deleteByKey(devId);
        return 1;
    }
}
