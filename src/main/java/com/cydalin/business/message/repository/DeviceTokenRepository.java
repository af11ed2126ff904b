package com.cydalin.business.message.repository;

/**
 * 保存推送token
 */

public interface DeviceTokenRepository {

}
