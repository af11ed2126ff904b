package com.cydalin.business.message.bean;

/**
 * A message that can be shown to the user: one kept in the local store or one from the cloud.
 */
public interface IEZMessage {

    String getTitle();

    String getData();
}
