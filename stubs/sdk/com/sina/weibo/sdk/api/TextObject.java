/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api, not served by Maven Central): the text of
 * a Weibo post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String title;
    public String text;
}
