/*
 * Executor that posts each runnable to a Handler bound to the given looper, so tasks run in
 * posting order on that looper's thread. The handler's callback accepts only message code 0; any
 * other code reaching it throws an IllegalStateException that names the code.
 */
package app.media.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.base.util.StringBuilderUtils;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
	public final Handler handler;

	public class PlaceholderTask implements Runnable {
		@Override
		public void run() {
			throw null;
		}
	}

	public HandlerExecutor(Looper looper) {
		handler = new Handler(looper, new Handler.Callback() {
				@Override
				public final boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						((HandlerExecutor.PlaceholderTask) msg.obj).run();
						return true;
					} else {
						StringBuilder sb = StringBuilderUtils.newBuilder("Unrecognized message: ");
						sb.append(msg.what);
						throw new IllegalStateException(sb.toString());
					}
				}
			});
	}

	@Override
	public void execute(Runnable r) {
		handler.post(r);
	}

}
