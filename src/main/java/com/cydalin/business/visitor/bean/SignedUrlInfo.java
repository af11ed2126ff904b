package com.cydalin.business.visitor.bean;

/**
 * A signed download url the cloud hands out for one visitor record file.
 */
public class SignedUrlInfo {
    public String filename;
    public String url;
}
