/*
 * Shared header listener that makes ImageDecoder produce mutable bitmaps, so decoded images can be
 * changed after loading.
 */
package app.media.notify;

import android.graphics.ImageDecoder;

public final class MutableDecoderListener implements ImageDecoder.OnHeaderDecodedListener {
    public static final MutableDecoderListener INSTANCE = new MutableDecoderListener();

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setMutableRequired(true);
    }
}
