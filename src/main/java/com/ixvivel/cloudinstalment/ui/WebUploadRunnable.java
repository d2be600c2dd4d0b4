/*
 * Carries an index captured at construction and, when run, passes it to chooseImage on the
 * WebActivity held by its JavaScriptInterfaceUpload. The call happens on whichever thread runs
 * this Runnable.
 */
package com.ixvivel.cloudinstalment.ui;

final class WebUploadRunnable implements Runnable {
    final WebActivity.JavaScriptInterfaceUpload outer;
    private final int index;

    WebUploadRunnable(WebActivity.JavaScriptInterfaceUpload javaScriptInterfaceUpload, int i) {
        super();
        outer = javaScriptInterfaceUpload;
        index = i;
    }

    @Override
    public final void run() {
        new StringBuilder("html call java ajaxFileUpload executed").append(index);
        outer.webActivity.chooseImage(index);
    }

}
