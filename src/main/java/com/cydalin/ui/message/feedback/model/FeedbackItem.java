package com.cydalin.ui.message.feedback.model;

/**
 * 反馈产品的消息对象
 */
public abstract class FeedbackItem {
}
