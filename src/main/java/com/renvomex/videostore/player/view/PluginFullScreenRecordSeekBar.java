/*
 * Shows recording progress on a SeekBar with a time hint above the thumb. startProgress starts a
 * worker thread that adds 16 to progress every 16 ms and posts message 1 to a main-thread Handler,
 * which copies the value into the bar. Every change repositions a popup that shows the elapsed
 * seconds. The worker calls the finish listener, on its own thread, once progress reaches the
 * bar's maximum of 20000. stopProgress and detaching set stopped, which both the worker and the
 * Handler check, and each startProgress call replaces worker so that any older thread exits.
 */
package com.renvomex.videostore.player.view;

import com.renvomex.videostore.view.CustomFramelayout;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.videostore.R;

public class PluginFullScreenRecordSeekBar extends CustomFramelayout {

    SeekBar seekBar;
    
    /**
     * Written by the worker thread and read by the main-thread Handler when it applies message 1.
     */
    private int progress = 0;
    
    private volatile boolean stopped = false;
    
    /** The thread currently advancing progress; any other worker exits at its next check. */
    private volatile Thread worker;
    
    protected PopupWindow popupWindow;
    protected View popupView;
    protected TextView popupText;
    
    /**
     * onFinish runs on the worker thread, not the main thread.
     */
    private OnFinishListener finishListener;
    
    public PluginFullScreenRecordSeekBar(Context context) {
        super(context);
        initViews();
    }

    public PluginFullScreenRecordSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }
    
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.plugin_fullscreen_record_seekbar, this, true);
        seekBar = (SeekBar) view.findViewById(R.id.sb_recording);
        
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.progress_hint_popup, null);  
        // The popup is measured with unspecified specs so that getHintPosition can use its size
        // before it is ever shown.
        popupView.measure(View. MeasureSpec.makeMeasureSpec(0, MeasureSpec. UNSPECIFIED),   
                View. MeasureSpec.makeMeasureSpec(0, MeasureSpec. UNSPECIFIED) );  
        popupText = (TextView) popupView.findViewById(android.R.id.text1);  
        popupText.setText(formatSeconds(seekBar.getProgress()));  

        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ,false);  
        
        // The maximum of 20000 is treated as milliseconds by formatSeconds, which makes a full run
        // about 20 seconds.
        seekBar.setMax(20000);
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                popupText.setText(formatSeconds(progress));
                Point point = getHintPosition();
                if(!popupWindow.isShowing()){
                    popupWindow.showAtLocation(seekBar, Gravity.NO_GRAVITY, 0 , 0);
                }
                popupWindow.update(seekBar, point.x, point.y, -1, -1);
            }
        });
    }
    
    /**
     * Divides by 100 with integer division and then by 10.0, which truncates to tenths of a
     * second: 12345 becomes 123 and then 12.3.
     */
    static String formatSeconds(int milliseconds){
        double seconds = milliseconds / 100 / 10.0;
        return  seconds + "秒";
    }
    
    protected Point getHintPosition(){  
        // x is the progress fraction times the track width without padding, minus half the popup
        // width, plus half the bar height. At 10000 of 20000 on a 600 px track with a 100 px popup
        // and a 40 px bar, that is 300 - 50 + 20 = 270. y places the popup above the bar by its
        // own height plus 10 px.
        int pos = (int) ((float) (seekBar.getProgress() * ((seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) ) / (float) seekBar.getMax() )) - (popupView.getMeasuredWidth() / 2) + seekBar.getHeight()/2;   
        int top = -(seekBar.getHeight() + popupView.getMeasuredHeight() + 10);  
        Point p = new Point(pos, top);  
        return p;  
    }  
    
    public void startProgress() {
        stopped = false;
        progress = 0;
        // Advance the progress every 16 ms until the maximum is reached
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each thread stops when stopped is set or when a newer startProgress call has
                // replaced worker.
                while (!stopped && worker == Thread.currentThread()) {
                    progress += 16;
                    handler.sendEmptyMessage(1);
                    
                    // The check comes after the increment, so 20000 is reached after 1250 steps.
                    // At that point the listener is notified and the loop ends. An interrupted
                    // sleep is ignored.
                    if (progress < seekBar.getMax()) {
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                        break;
                    }
                }
            }
        });
        worker = thread;
        thread.start();
    }
    
    /**
     * Once stopped is set, the Handler ignores pending updates, so a message already queued by the
     * worker cannot undo the reset to 0.
     */
    public void stopProgress() {
        stopped = true;
        seekBar.setProgress(0);
        dismissPopup();
    }
    
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Stops the worker and dismisses the popup so neither outlives the view's window.
        stopped = true;
        dismissPopup();
        super.onDetachedFromWindow();
    }
    

    /**
     * Handler bound to the creating thread's looper. Only message 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (!stopped) {
                    seekBar.setProgress(progress);
                }
                break;

            default:
                break;
            }
        }
    };
    
    public interface OnFinishListener {
        void onFinish();
    }
}
