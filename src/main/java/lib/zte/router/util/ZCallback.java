package lib.zte.router.util;

import android.os.Handler;
import android.os.Message;

import com.peltelin.LogSwitch;

/**
 * Handler callback for router replies: the message carries a ZNetResult. Replies that failed
 * to arrive (connect error, timeout) are also passed to the error handler set for the screen
 * in front, if any.
 */
public abstract class ZCallback implements Handler.Callback {
    private static Handler onErrorCallbackHandler;

    public static synchronized void setOnErrorCallbackHandler(Handler handler) {
        onErrorCallbackHandler = handler;
    }

    public static synchronized void unSetOnErrorCallbackHandler() {
        onErrorCallbackHandler = null;
    }

    public abstract void handleMessage(ZNetResult result) throws ZException;

    @Override
    public boolean handleMessage(Message msg) {
        ZNetResult result = ZUtil.getZNetResultFromMsg(msg);
        if (result == null) {
            return false;
        }
        Handler errorHandler;
        synchronized (ZCallback.class) {
            errorHandler = onErrorCallbackHandler;
        }
        if (errorHandler != null && result.resultTpe != null
                && result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
            errorHandler.sendMessage(errorHandler.obtainMessage(result.resultTpe.ordinal(), result));
        }
        try {
            handleMessage(result);
        } catch (ZException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        return true;
    }
}
