/*
 * Keeps the integer from the latest status callback, starting at 1.
 */
package app.colors;

import callback.StatusCallback;

public class LastValueHolder implements StatusCallback {

    public int value = 1;

    @Override
    public void onStatus(String s, int myVal, boolean userVal, String avIManager) {
        this.value = myVal;
    }

}
