/*
 * Wraps an OkHttp RequestBody so that every chunk written to the network sink is counted and
 * reported to a UIProgressRequestListener through a main-looper Handler. The wrapper passes
 * content type and length through from the wrapped body and only intercepts writeTo.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度：包装RequestBody统计已写出的字节数，在主线程回调
 */
public class ProgressHelper {

    public static abstract class UIProgressRequestListener {
        /**
         * Bound to the main looper when the listener is built, so a listener created on any thread
         * still reports on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**主线程回调：已上传字节数、总字节数(-1未知)、是否完成*/
        public abstract void onUIRequestProgress(long bytesWrite, long contentLength, boolean done);

        private void post(final long bytesWrite, final long contentLength, final boolean done) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUIRequestProgress(bytesWrite, contentLength, done);
                }
            });
        }
    }

    public static RequestBody addProgressRequestListener(final RequestBody body, final UIProgressRequestListener listener) {
        // With no listener, the body is returned unwrapped and nothing is counted.
        if (listener == null)
            return body;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                // A one-element array lets the anonymous sink update the count. The count restarts
                // at zero on each writeTo call.
                final long[] written = {0};
                BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Bytes are counted only after the delegate has accepted them, so a write
                        // that throws is not reported.
                        super.write(source, byteCount);
                        written[0] += byteCount;
                        listener.post(written[0], total, written[0] == total);
                    }
                });
                body.writeTo(countingSink);
                // Okio.buffer holds bytes until flushed; without this, the tail of the body would
                // never reach the counting sink or the network.
                countingSink.flush();
                if (total == -1)//总长未知：写完即完成
                    listener.post(written[0], total, true);
            }
        };
    }
}
