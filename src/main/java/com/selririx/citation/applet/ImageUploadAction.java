/*
 * Wraps the viewer's image upload as a PrivilegedAction, so a caller can run it with privileges
 * and get its result.
 */
package com.selririx.citation.applet;

import java.security.PrivilegedAction;

final class ImageUploadAction implements PrivilegedAction {
    private StarTreeApplet applet;

    ImageUploadAction(StarTreeApplet applet) {
        this.applet = applet;
    }

    @Override
    public final Object run() {
        System.out.println("Uploading image from PrivilegedAction");
        return this.applet.treeViewer.uploadImage();
    }
}
