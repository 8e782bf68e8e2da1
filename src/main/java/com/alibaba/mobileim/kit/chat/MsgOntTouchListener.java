/*
 * Feeds each touch on a message view to a gesture detector only to observe it. onTouch always
 * returns false, so the view's own handling still runs. Unlike the content listener, the detector
 * here ignores the view argument. Callbacks instead see the message set on the listener with
 * setYWMessage, which must be assigned before a double tap for onDoubleTap(YWMessage, MotionEvent)
 * to receive it. Exceptions from detection are swallowed and logged only when IMChannel.DEBUG is
 * on.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;

public class MsgOntTouchListener implements View.OnTouchListener {
	private static final String TAG = MsgOntTouchListener.class.getSimpleName();

    /**
     * With no listener the detector stays null, so onTouch does nothing but return false.
     */
    public MsgOntTouchListener() {
    }

    public MsgOntTouchListener(Context context,OnGestureAndDoubleTapListenerImpl listener) {
        this.mOnGestureAndDoubleTapListenerImpl = listener;
        this.mGestureDetector = new GestureDetectorSub(context, this.mOnGestureAndDoubleTapListenerImpl);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
		try {
            if (mGestureDetector != null)
            	mGestureDetector.onTouchEvent(v,event);
		} catch (Exception e) {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG + "@Enlarge", e.toString());
			}

		}
		// Returning false even after a gesture was detected leaves the event to the view's own
		// listeners and handling.
		return false;
    }

    private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
    private GestureDetectorSub mGestureDetector = null;
    public static class GestureDetectorSub extends GestureDetector {
    	private OnGestureAndDoubleTapListenerImpl listener;
    	
        public GestureDetectorSub(Context context,OnGestureAndDoubleTapListenerImpl listener) {
            super(context, listener);
            this.listener = listener;
        }
        
        public boolean onTouchEvent(View v,MotionEvent ev) {
        	// The view is dropped. Callbacks get their context from the listener's message field
        	// instead.
        	return onTouchEvent(ev);
        }
    }
    public static class OnGestureAndDoubleTapListenerImpl  implements
            GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private YWMessage mYWMessage;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Passes along whatever message was last set, which is null if setYWMessage was never
			// called.
			return onDoubleTap(mYWMessage,e);
		}
		
		/**
		 * Hook for subclasses. The base version ignores the double tap.
		 */
		public boolean onDoubleTap(YWMessage msg,MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		public YWMessage getYWMessage() {
			return mYWMessage;
		}

		public void setYWMessage(YWMessage lYWMessage) {
			this.mYWMessage = lYWMessage;
		}
    }
}
