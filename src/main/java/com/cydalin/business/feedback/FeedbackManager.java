/*
 * Returns one lazily created FeedbackCouldImpl, shared by every caller as its IFeedbackCloud.
 */
package com.cydalin.business.feedback;

public class FeedbackManager {

    private static IFeedbackCloud mFeedbackCloud = null;

    public static IFeedbackCloud getFeedbackCould(){
        if(null == mFeedbackCloud){
            mFeedbackCloud = new FeedbackCouldImpl();
        }
        return mFeedbackCloud;
    }
}
