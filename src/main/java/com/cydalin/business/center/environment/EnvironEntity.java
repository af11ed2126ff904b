/*
 * Abstract key and value pair for one environment reading, with fields left protected so
 * subclasses fill them.
 */
package com.cydalin.business.center.environment;

/**
 * 环境实体基类
 */
public abstract class EnvironEntity {

    protected String key;
    protected Object value;

}
