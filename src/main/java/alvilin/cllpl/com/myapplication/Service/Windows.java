/*
 * Shows a 60×60 button with the logo as a draggable system overlay for as long as the service
 * lives. onCreate builds the button and its layout params and adds it to the WindowManager. Touch
 * moves rewrite the params' x/y and push them with updateViewLayout. onDestroy removes the view
 * and starts the service again.
 */
package alvilin.cllpl.com.myapplication.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import alvilin.cllpl.com.myapplication.R;

public class Windows extends Service {

    private Button btnView;
    private WindowManager windowManager;

    @Override
    public void onCreate() {

        createWindowView();
    }

    private void createWindowView() {

        //1.建一个来显示的view，比如button等
        btnView  = new Button(getApplicationContext());
        btnView.setBackgroundResource(R.mipmap.logo);

        //2.设置相应的属性
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android 8+ only accepts TYPE_APPLICATION_OVERLAY for app overlays. Both types need the
        // overlay permission, or addView throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE leaves key input to other windows. NOT_TOUCH_MODAL lets touches outside
        // the button reach windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;               //悬浮窗属性
        params.format = PixelFormat.RGBA_8888;                                   //悬浮窗格式
        // Raw pixels, not dp, so the on-screen size varies with display density.
        params.width = 60;                                                       //悬浮窗宽
        params.height = 60;                                                      //悬浮窗高
        params.gravity = Gravity.LEFT;                                           //悬浮窗对齐方式
        params.x = 200;                                                          //悬浮窗位置
        params.y = 0;

        //3.设置监听 view的 touch 事件, 拖动时移动 window
        btnView.setOnTouchListener(new View.OnTouchListener() {
            // Hold the raw touch point and the window origin captured on ACTION_DOWN, so each move
            // applies the total offset from that point instead of summing small steps.
            int lastX, paramX;
            int lastY, paramY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Example: down at raw (300, 500) with params (200, 0), then a move to
                        // (340, 520), gives params (240, 20).
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        windowManager.updateViewLayout(btnView, params);

                        break;
                }
                // Consumes every touch event, so the button gets no click handling of its own.
                return true;
            }
        });
        //4.将创建的view 加到 window里
        windowManager.addView(btnView, params);
    }

    @Override
    public void onDestroy() {

        // Removes the same view instance that onCreate added. This relies on createWindowView
        // having run.
        windowManager.removeView(btnView);

        // Starts the service again right after its own destruction, so the overlay comes back
        // after a stop.
        startService(new Intent(Windows.this, Windows.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
