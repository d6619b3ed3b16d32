/*
 * Replaces ImageDecoder's descriptor-based native creation under Robolectric. It wraps the
 * descriptor in a FileInputStream and passes it to ShadowImageDecoder's stream-based nCreate, so
 * images set from file URIs decode in tests.
 */
package com.dordavik.catalog;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's legacy graphics decode no file descriptor, which ImageView.setImageURI opens for a
 * file URI: the descriptor is read as a stream instead.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) {
        // The length is not passed on. The byte array is the buffer that the stream overload
        // takes.
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
    }
}
