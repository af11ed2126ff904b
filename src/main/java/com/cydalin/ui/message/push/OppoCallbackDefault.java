/*
 * Package-private subclass that adds nothing to OppoCallbackAdapter.
 */
package com.cydalin.ui.message.push;

class OppoCallbackDefault extends OppoCallbackAdapter {
}
