/*
 * Routes touches on a chat message's text view through a gesture detector first, and falls back to
 * the TextView's own touch handling when the detector does not consume the event. A long-click
 * flag is set from outside through setIsLongClick and makes the listener swallow the ACTION_UP
 * that ends the long press. GestureDetectorSub hands the touched view to the listener for the
 * length of one event, so subclasses of OnGestureAndDoubleTapListenerImpl can read it in
 * onDoubleTap(View, MotionEvent). Every callback in the base listener returns false or does
 * nothing.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MsgContentOntouchListener implements View.OnTouchListener {
    private boolean isLongClick;
    
    /**
     * With this constructor the detector stays null, so onTouch only delegates to the TextView.
     */
    public MsgContentOntouchListener() {
    }

    public MsgContentOntouchListener(Context context,OnGestureAndDoubleTapListenerImpl listener) {
        this.mOnGestureAndDoubleTapListenerImpl = listener;
        this.mGestureDetector = new GestureDetectorSub(context, this.mOnGestureAndDoubleTapListenerImpl);
    }
    
    public void setIsLongClick(boolean bool){
        this.isLongClick = bool;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        
        // The UP that ends a long click is consumed here
        if(event.getAction()==MotionEvent.ACTION_UP&&isLongClick){
            isLongClick = false;
            return true;
        } else if(event.getAction()==MotionEvent.ACTION_DOWN){
            // Each new gesture starts with the flag cleared, so a flag left over from an earlier
            // long click cannot swallow a later tap's UP.
            isLongClick = false;
        }
        
        // For any view that is not a TextView, onTouch does nothing and returns false.
        if (v instanceof TextView) {
            try {
                if(mGestureDetector != null && mGestureDetector.onTouchEvent(v,event)){
                    result = true;
                } else {
                    result = ((TextView) v).onTouchEvent(event);
                }
            } catch (ActivityNotFoundException e) {
                result = true;
                e.printStackTrace();
            } catch (SecurityException e) {
                result = true;
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
    private GestureDetectorSub mGestureDetector = null;
    public static class GestureDetectorSub extends GestureDetector {
    	private OnGestureAndDoubleTapListenerImpl listener;
    	
        public GestureDetectorSub(Context context,OnGestureAndDoubleTapListenerImpl listener) {
            super(context, listener);
            this.listener = listener;
        }
        
        /**
         * The view is stored on the listener only for the duration of this one event and is
         * cleared in finally, even on failure. Any exception from detection is swallowed and
         * reported as not consumed.
         */
        public boolean onTouchEvent(View v,MotionEvent ev) {
        	boolean ret = false;
        	try{
        		if(listener!=null){
        			listener.setLvView(v);
        		}
        		ret = onTouchEvent(ev);
        		return ret;
        	}catch(Exception e){
        		return ret;
        	}finally{
        		if(listener!=null){
        			listener.setLvView(null);
        		}
        	}
        }
    }
    public static class OnGestureAndDoubleTapListenerImpl  implements
            GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private View lvView;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Passes along the view that GestureDetectorSub stored. Outside onTouchEvent(View,
			// MotionEvent) that view is null.
			return onDoubleTap(lvView,e);
		}
		
		/**
		 * Hook for subclasses. The base version ignores the double tap.
		 */
		public boolean onDoubleTap(View lvView,MotionEvent e) {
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

		public View getLvView() {
			return lvView;
		}

		public void setLvView(View lvView) {
			this.lvView = lvView;
		}

    }
}
