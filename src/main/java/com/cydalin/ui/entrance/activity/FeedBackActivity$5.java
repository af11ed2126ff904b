package com.cydalin.ui.entrance.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cydalin.common.util.Logger;

class FeedBackActivity$5 implements PullToRefreshBase.OnRefreshListener2<ListView> {
   final FeedBackActivity activity;

   FeedBackActivity$5(FeedBackActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      Logger.log("feedback", "onPullDownToRefresh...");
      if(this.activity.presenter != null) {
         // Transcript scrolling is switched off before the presenter is asked, so content it adds
         // does not force the list to the bottom.
         this.activity.setTranscriptEnabled(false);
         this.activity.presenter.onPullDownRefresh();
      } else {
         // With no presenter, the refresh is completed at once so the indicator does not stay
         // visible.
         this.activity.refreshList.onRefreshComplete();
      }

   }

   @Override
   public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      Logger.log("feedback", "onPullUpToRefresh...");
      if(this.activity.presenter != null) {
         // Transcript scrolling is switched on so replies added at the end keep the list at the
         // bottom.
         this.activity.setTranscriptEnabled(true);
         this.activity.presenter.onPullUpRefresh();
      } else {
         this.activity.refreshList.onRefreshComplete();
      }

   }
}
