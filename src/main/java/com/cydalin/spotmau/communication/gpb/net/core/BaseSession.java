package com.cydalin.spotmau.communication.gpb.net.core;

/**
 * 功能： 会话接口
 */
public interface BaseSession {
}
