/*
 * Delayed task that clears KeyboardScrollHelper's pending flag and then scrolls its bound
 * ScrollView to the stored vertical offset.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

class ScrollToYTask implements Runnable {
    final KeyboardScrollHelper owner;
    final int scrollY;

    ScrollToYTask(KeyboardScrollHelper owner, int scrollY) {
        this.owner = owner;
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        owner.scrollPending = false;
        owner.scrollView.scrollTo(0, scrollY);
    }
}
