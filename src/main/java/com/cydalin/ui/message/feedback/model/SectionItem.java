/*
 * Section header entry whose desc becomes the header title.
 */
package com.cydalin.ui.message.feedback.model;

public class SectionItem extends FeedbackItem {

    public String desc;

    public String createTime;

}
