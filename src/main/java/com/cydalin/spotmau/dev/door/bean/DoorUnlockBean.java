package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * Payload of the scene action that unlocks a door lock: uid is the lock user, state the unlock
 * state to set.
 */
public class DoorUnlockBean extends JsonRequest2 {
    public String uid;
    public int state;

    public DoorUnlockBean(String uid, int state) {
        this.uid = uid;
        this.state = state;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
