/*
 * Keeps one family record in the app settings store and offers field-level getters and setters
 * over it. Each setter loads the record, changes one field and saves the whole record back, so the
 * other fields survive. Getters load a fresh copy on every call and fall back to -1, null or false
 * when nothing is stored. The user token is the only value read from the user settings module
 * rather than from the family record.
 */
package com.cydalin.spotmau.family.storage;

import android.text.TextUtils;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class FamilyStorage {

  /** 设置家庭ID */
  public static void setFamilyId(int familyId) {
    // When no record exists yet, a new FamilyInfo is started, so the saved record keeps that
    // object's default values for the fields not set here.
    FamilyInfo familyInfo = loadFamilyInfo();
    if (null == familyInfo) familyInfo = new FamilyInfo();
    familyInfo.id = familyId;
    saveFamilyInfo(familyInfo);
  }

  /** 获取家庭ID */
  public static int getFamilyId() {
    FamilyInfo familyInfo = loadFamilyInfo();
    // -1 means no family record has been saved.
    return null != familyInfo ? familyInfo.id : -1;
  }

  /** 设置角色 */
  public static void setRole(String role) {
    FamilyInfo familyInfo = loadFamilyInfo();
    if (null == familyInfo) familyInfo = new FamilyInfo();
    familyInfo.role = role;
    saveFamilyInfo(familyInfo);
  }

  /** 获取登入令牌 */
  public static String getUserToken() {
    return AppSettingProvider.getSettings()
        .getString(0, IAppSettingManager.ModuleType.USER, "user_token");
  }

  /** 判断是否为家庭管理员 */
  public static boolean isFamilyHead() {
    FamilyInfo familyInfo = loadFamilyInfo();
    // Only the exact role string "family_head" counts; a missing record or any other role yields
    // false.
    return null != familyInfo
        ? "family_head".equals(familyInfo.role)
        : false;
  }

  /** 设置家庭名称 */
  public static void setFamilyName(String familyName) {
    FamilyInfo familyInfo = loadFamilyInfo();
    if (null == familyInfo) familyInfo = new FamilyInfo();
    familyInfo.name = familyName;
    saveFamilyInfo(familyInfo);
  }

  /** 设置家庭描述 */
  public static void setFamilyDesc(String familyDesc) {
    FamilyInfo familyInfo = loadFamilyInfo();
    if (null == familyInfo) familyInfo = new FamilyInfo();
    familyInfo.desc = familyDesc;
    saveFamilyInfo(familyInfo);
  }

  /** 获取家庭名称 */
  public static String getFamilyName() {
    FamilyInfo familyInfo = loadFamilyInfo();
    return null != familyInfo ? familyInfo.name : null;
  }

  // Settings #################################
  public static void saveFamilyInfo(FamilyInfo info) {
    if (!TextUtils.isEmpty(info.image) ) { // 如果image 不为空
      String host = "https://" + App.getInstance().getConfig().getHost();
      if (!info.image.startsWith(host)) {   // 并且不以当前的host开头
        info.image = host + info.image;     // 就补充上当前 host
      }
    }

    StoredFamilyInfo familyInfo = new StoredFamilyInfo(info.id, info.name, info.image, info.role, info.desc);
    AppSettingProvider.getSettings().putValue(1, IAppSettingManager.ModuleType.FAMILY, "family_info", familyInfo);
    AppSettingProvider.getSettings().putInt(1, IAppSettingManager.ModuleType.FAMILY, "cur_family_info", familyInfo.id);
  }

  public static FamilyInfo loadFamilyInfo() {
    // The stored object is cast to StoredFamilyInfo, the type saveFamilyInfo writes, and copied
    // into a new FamilyInfo. Edits to the result are not stored until saveFamilyInfo is called.
    StoredFamilyInfo familyInfo = (StoredFamilyInfo) AppSettingProvider.getSettings()
        .getObject(1, IAppSettingManager.ModuleType.FAMILY, "family_info");
    if (null != familyInfo) {
      FamilyInfo result = new FamilyInfo();
      result.id = familyInfo.id;
      result.name = familyInfo.name;
      result.image = familyInfo.image;
      result.role = familyInfo.role;
      result.desc = familyInfo.desc;
      return result;
    } else {
      return null;
    }
  }
}
