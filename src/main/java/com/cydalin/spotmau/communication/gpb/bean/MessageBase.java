package com.cydalin.spotmau.communication.gpb.bean;

/**
 * Base of the messages exchanged over the GPB link; type tells the kind (the TYPE_ constants of
 * the subclasses).
 */
public class MessageBase {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
