/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, native, not served by any registry).
 * No P2P server or device is reachable through it: connects fail, calls are rejected, commands
 * are answered with ACK_NET_ERROR, and no video arrives.
 */
package com.p2p.core;

/** The callbacks the app hands to P2PHandler.p2pInit. */
public final class P2PInterface {
    private P2PInterface() {
    }

    /** Call and presence events. */
    public interface IP2P {
        /** A call or playback connection was refused or could not be made. */
        void vReject(String reason);

        /** Online state of the asked devices: STATUS_OFFLINE or STATUS_ONLINE each. */
        void vRetFriendsStatus(String[] contactIds, int[] status);
    }

    /** Answers to device commands. */
    public interface ISetting {
        /**
         * The device did not take the command: command is the P2PHandler method name, result
         * P2PHandler.ACK_NET_ERROR when the device could not be reached.
         */
        void ACK_vRetCommand(String command, String contactId, int result);
    }
}
