/*
 * Builds the visitor-record filter entries for one device and stores them with setItems as well as
 * returning them. A missing device, or one whose category is not MDB, gets an empty list.
 * Otherwise the list holds two sections, each a header followed by an "all" entry. The face
 * section, grouped under "face_id", adds cached family members, a stranger and an unknown entry,
 * and the custom face categories. The source section, grouped under "visitor_type", adds the two
 * ring-source entries from getRingTypeItems.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.filter.FilterItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** 来访者记录--过滤条件 */
public class VisitorFilterProvider extends BaseFilterProvider {
    /**
     * getRingTypeItems uses index 0 for the ring-capture entry and index 1 for the ring-message
     * entry, so their string forms "3" and "7" become the values of those items.
     */
    public static final Integer[] visitorTypeValues = {3, 7};
    private Context context;
    private String deviceId;

    private List<FamilyMemberInfo> familyMembers;

    public VisitorFilterProvider(String name, Context context, String deviceId) {
        super(name);
        // Keeps the application context, so the Context passed in (for example an Activity) is not
        // itself held by this provider.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
    }

    /**
     * Returns an empty label instead of calling getString when no context is held, so label
     * lookups never dereference null.
     */
    private String getStringOrEmpty(int resId) {
        if (context != null) {
            return context.getString(resId);
        } else {
            return "";
        }
    }

    @Override
    public List<FilterItem> buildItems() {
        List<FilterItem> filterItems = new LinkedList<>();
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // Devices that are not MDB get an empty list, which is still stored with setItems so the
        // base class sees no entries.
        if (device == null || !device.category.equals(CategoryType.MDB)) {
            setItems(filterItems);
            return filterItems;
        }
        // 1、人脸筛选
        FilterItem titleFilterItem = createHeader(getStringOrEmpty(R.string.visitor_filter_face));
        filterItems.add(titleFilterItem);
        // 1.1 人脸分组条目
        FilterItem noneItem = createAllItem("face_id");
        filterItems.add(noneItem);
        // 1.2家人
        familyMembers = FamilyMemberCache.getInstance().getMembers();
        if (!familyMembers.isEmpty()) {
            for (FamilyMemberInfo member : familyMembers) {
                // The value is the member's user_id as text, for example user_id 15 gives "15",
                // and the label is the cache's display name for that id.
                FilterItem item = createItem(FamilyMemberCache.getInstance().getDisplayName(member.user_id), String.valueOf(member.user_id), "face_id");
                filterItems.add(item);
            }
        }
        // 1.3陌生人
        FilterItem strangerItem = createItem(getStringOrEmpty(R.string.visitor_filter_face_stranger), "0", "face_id");
        filterItems.add(strangerItem);
        // 1.4 未知
        FilterItem unknownItem = createItem(getStringOrEmpty(R.string.visitor_filter_face_unknown), "-1", "face_id");
        filterItems.add(unknownItem);
        // 1.5人脸自定义标签
        List<FaceCategoryInfo> categories = FaceDetectManager.getInstance().getCategories();
        if (categories != null && !categories.isEmpty()) {
            for (FaceCategoryInfo category : categories) {
                // The "fc_" prefix keeps category values apart from member ids: category id 5
                // gives "fc_5", while member 5 gives "5".
                FilterItem item = createItem(category.getName(), "fc_" + category.getId(), "face_id");
                filterItems.add(item);
            }
        }

        // 2、增加来源筛选
        FilterItem typeItem = createHeader(getStringOrEmpty(R.string.visitor_filter_type));
        filterItems.add(typeItem);
        // 3、选择门厅按钮的来源
        // 3.1 添加表头
        filterItems.add(createAllItem("visitor_type"));
        // 3.2 按钮来源条目
        List<FilterItem> ringTypeItems = getRingTypeItems();
        filterItems.addAll(ringTypeItems);

        // Stores the list in the base class before returning the same instance.
        setItems(filterItems);
        return filterItems;
    }

    public List<FilterItem> getRingTypeItems() {
        // Capacity 2 matches the two ring-source entries added below.
        List<FilterItem> items = new ArrayList<>(2);
        // 3.1 按钮抓拍
        FilterItem videoItem = createItem(getStringOrEmpty(R.string.visitor_filter_item_ring_capture), String.valueOf(visitorTypeValues[0]), "visitor_type");
        // 3.2 按钮留影
        FilterItem photoItem = createItem(getStringOrEmpty(R.string.visitor_filter_item_ring_msg), String.valueOf(visitorTypeValues[1]), "visitor_type");
        items.add(videoItem);
        items.add(photoItem);
        return items;
    }

    @Override
    public void applyToMessage(MessageQueryParams query) {

    }
}
