/*
 * Plain record linking an image URL to a message, user and time.
 */
package com.cydalin.business.feedback.model;

public class FeedbackImageInfo
{
    public int message_id;
    public String user_id;
    public String image_url;
    public String ctime;
}
