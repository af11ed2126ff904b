package com.cydalin.ui.message.push;

import com.coloros.mcssdk.g.b_2;

/**
 * Adds nothing to b_2 and gives subclasses a named base type.
 */
public class OppoCallbackAdapter implements b_2 {
}
