/*
 * Background sweeper that every five minutes removes reply callbacks older than five minutes from
 * the client's ctrlsCb, judging age by the put times in timeOutCache; it loops until interrupted.
 */
package com.cydalin.core.xmpp.impl;

public class ClearTimeOutCacheThread extends Thread {
    final XMPPClient client;

    public ClearTimeOutCacheThread(XMPPClient client){
        this.client = client;
    }

    @Override
    public void run(){
        //noinspection InfiniteLoopStatement
        while(true){
            try {
                //5分钟超时
                sleep(300000L);
                for(String key:client.timeOutCache.keySet()){
                    Long time = client.timeOutCache.get(key);
                    // An entry stored just after a sweep is under five minutes old at the next
                    // sweep, so it survives until the one after; entries therefore live between
                    // five and ten minutes, and the callback is dropped without being called.
                    if (time != null && System.currentTimeMillis()-time> 300000L){
                        client.ctrlsCb.remove(key);
                    }
                }
            } catch (InterruptedException e) {
                // Interruption ends the thread, while any other exception is printed and the loop
                // carries on.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
