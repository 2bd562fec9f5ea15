// Stand-in for the Pinterest PinItListener: callbacks that do nothing unless overridden.
package com.pinterest.pinit;

public abstract class PinItListener {

    public void onComplete(boolean completed) {
    }

    public void onException(Exception e) {
    }
}
