/*
 * Sends an array of sound-pattern parameters one at a time on its own looper thread, and moves on
 * only when the device replies. sendPattern stores the array and posts 1002 to send the first
 * element. Each send passes the built packet to the listener and arms a 30-second timeout message.
 * parseResponse reads a status from the reply: zero moves to the next element through 1003, and
 * any other value ends the sequence. release2 drops the pending timeout and posts 1001 to stop the
 * looper.
 */
package galmetia.com.scooterblethd;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class  SoundPatternThread extends HandlerThread {
    public interface PatternListener{
        void sendBytes(final byte[] rawData);
        void onFinished();
        void onTimeout();
    }
    protected String threadName=null;
    protected PatternListener listener;
    /**
     * Keeps the position and the array that the caller thread and the looper thread both read and
     * write.
     */
    protected class SendHandler extends Handler {
        protected int index;
        protected SetSettingsParameter[] parameters;
        public SendHandler(WeakReference<Context> ctx, Looper looper) {
            super(looper);
            index = 0;
        }
        private void sendParameter(SetSettingsParameter parameter){
            // The current index goes into the packet, so the device can tell which pattern slot is
            // being written.
            byte[] rawData = ScooterPacketHelper.genSoundPatternCmd(index, parameter.id, parameter.data, parameter.signature);
            listener.sendBytes(rawData);
            // restart the response timeout
            removeMessages(1004);
            sendEmptyMessageDelayed(1004, 30000L);

        }
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1001: // release
                        SoundPatternThread.this.quit();
                        break;
                    case 1002: // send the first pattern
                        index = 0;
                        sendParameter(parameters[0]);
                        break;
                    case 1003: // send the next pattern
                        // Increments before sending; an index past the array end throws, and the
                        // catch below only logs it.
                        ++index;
                        sendParameter(parameters[index]);
                        break;
                    case 1004: // response timeout
                        listener.onTimeout();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.logDebug("soundThd  SendHandler"+e + "," + LogUtil.stackTraceToString(e));
            }
        }
    }
    protected SendHandler handler=null;
    
    public SoundPatternThread(final WeakReference<Context> ctx, final String pname, final PatternListener listener) {
        super(pname);
        // On an early return here, or when pname is empty, handler stays null, and release2 then
        // only logs.
        if(ctx==null || pname == null){
            LogUtil.logError(" SoundPatternThread:skip (null param)"+ctx+","+pname);
            return;
        }
        LogUtil.logInfo("soundThd  name="+pname+", ctx="+ctx.hashCode());
        if (pname != null && pname.length() > 0) {
            if (pname != null && pname.length() > 0) {
                threadName = pname;
            }
            this.listener=listener;
            this.start();
            // getLooper waits until the started thread has prepared its looper.
            Looper loop = this.getLooper();
            if (loop == null) {
                return;
            }
            handler = new SendHandler(ctx, loop);
        }
    }
    public void sendPattern(SetSettingsParameter[] parameters){
        handler.parameters=parameters;
        handler.index=0;
        handler.sendEmptyMessage(1002);
    }
    public void release2(){
        if (handler == null) {
            LogUtil.logDebug("soundThd  release(): skip (mHandler is null)");
            return;
        }
        handler.removeMessages(1004);
        handler.sendEmptyMessage(1001);
    }
    protected SetSettingsResult getProgress(){
        // The progress is read from the handler while the looper thread may be changing the index.
        final int count=handler.parameters.length;
        final int index=handler.index;
        SetSettingsResult result=new SetSettingsResult();
        result.index=index;
        result.count=count;
        return result;
    }
    public void parseResponse(final byte[] rawData, final IScooterDataCmdCallBack callback, final ScooterBleThread bleThread) {
        long status[] = {0L};
        ScooterPacketHelper.parseLittleEndianShort(rawData, status);
        final SetSettingsResult result=getProgress();
        LogUtil.logInfo("soundThd  parseSoundRes():" + status[0]+","+result.index+","+result.count);
        // status 0: all patterns done, 1: write failed, 2: last pattern acknowledged
        if(status[0]==0L){
            // With 3 parameters and index 2, 2+1 reaches 3, so the last one is done: the callback
            // gets code 2 and the listener finishes.
            if(result.index+1>=result.count){
                callback.onSetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 2, result);
                listener.onFinished();
                return;
            }
            callback.onSetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 0, result);
            // The next send happens on the looper thread, which restarts the timeout.
            handler.sendEmptyMessage(1003);
        }else{
            callback.onSetSettingsRes(ScooterData.SETTING_SOUND_PATTERN, 1, result);
            listener.onFinished();
        }
    }

}
