/*
 * Creates the single FeedbackServiceImpl lazily on the first call and returns it on every later
 * call.
 */
package com.cydalin.business.feedback;

public class FeedbackServiceProvider {
    private static FeedbackService instance;

    public static FeedbackService getService(){
        if(instance == null){
            instance = new FeedbackServiceImpl();
        }
        return instance;
    }
}
