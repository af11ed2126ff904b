package com.cydalin.business.message.bean;

/**
 * The cloud's text template for a device event notice.
 */
public class NoticeTemplate {

    public String template;
}
