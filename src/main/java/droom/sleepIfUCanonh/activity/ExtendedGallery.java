/*
 * Gallery that moves exactly one item per fling by replaying a D-pad key press instead of the
 * default free slide. The fling's animation length is scaled from swipe speed, and plain scrolling
 * resets it to 600 ms.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ExtendedGallery extends Gallery{

    public ExtendedGallery(Context context,AttributeSet attrs,
                        int defStyle){
        super(context, attrs, defStyle);
    }
    public ExtendedGallery(Context context,AttributeSet attrs){
        super(context, attrs);
    }

    private boolean isRightward(MotionEvent e1, MotionEvent e2){
        if(e2.getX()>e1.getX()){
            return true;
        }else{
            return false;
        }
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        setAnimationDuration(600);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        velocityX = Math.abs(velocityX);
        if (velocityX>2500){
            velocityX = 2500;
        }else{
            if(velocityX<1000){
                velocityX = 1000;
            }
        }
        velocityX -= 600;
        // Speed is clamped to 1000..2500 and then lowered by 600, so floor(500000 / v) runs from
        // 1250 ms (v 400) down to 263 ms (v 1900).
        int duration = (int) Math.floor((1 / velocityX) * 500000);
        setAnimationDuration(duration);
        // A rightward swipe pages to the previous item through DPAD_LEFT; a leftward one pages to
        // the next.
        onKeyDown(isRightward(e1,e2)?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
