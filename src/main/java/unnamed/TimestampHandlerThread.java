/*
 * A named HandlerThread that can act as a Handler.Callback. handleMessage returns false for every
 * message, so a Handler using it falls through to its own handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

public class TimestampHandlerThread extends HandlerThread implements Handler.Callback
{

    private HashMap<Integer, Long> timestamps = new HashMap<Integer, Long>();

    public TimestampHandlerThread(String name)
    {
        super(name);
    }
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
}
