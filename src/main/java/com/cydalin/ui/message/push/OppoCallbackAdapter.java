package com.cydalin.ui.message.push;

import com.coloros.mcssdk.callback.PushCallback;

/**
 * Adds nothing to PushCallback and gives subclasses a named base type.
 */
public class OppoCallbackAdapter implements PushCallback {
}
