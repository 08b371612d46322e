/*
 * Callback that StCommandEventDispatcher invokes for each command event.
 */
package com.fendanex;

public interface StCommandListener {
    void onCommandCall();
}
