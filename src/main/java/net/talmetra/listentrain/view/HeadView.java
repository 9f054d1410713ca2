/*
 * Inflates a header with correct and error count buttons and a Chronometer, and turns that
 * chronometer into a countdown. The caller sets the seconds with setPlayTime, calls startTimer to
 * start ticking and show the start value, then startElement to let ticks decrement. Once the count
 * is below 1, every tick fires OnTimeOut until endElement or endCount. A listener is expected to
 * be set before the count reaches zero.
 */
package net.talmetra.listentrain.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;

import com.norsario.scanner.R;

public class HeadView extends RelativeLayout {

    private Button mRight, mError;

	public Chronometer mTime;
	
	private int second;
	
	private boolean isStart=false;
	
	private OnTimeOutListener listener;
	
	
	public static final int COUNT=0;
	
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.listen_head, this, true);
        mRight=(Button)view.findViewById(R.id.listen_correct_count);
        mError=(Button)view.findViewById(R.id.listen_error_count);
        
        mTime=(Chronometer) view.findViewById(R.id.linsten_time_tv);
        mTime.setText("0");
        mTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Each tick shows the value before decrementing; with setPlayTime(3) the display
				// reads 3, 2, 1, 0, and OnTimeOut fires on the fourth tick and on every tick after
				// it.
				chronometer.setText(second+"");
				if(isStart){
					if(second<1){
						listener.OnTimeOut();
					}else{
						second--;
					}
				}
				
			}
		});
        
        
	}
	
	public void setRightCount(int count){
		mRight.setText(count+"");
	}
	
	public void setErrorCount(int count){
		mError.setText(count+"");
	}
	
	public void setTime(int time){
		mTime.setText(time+"");
	}
	
	public void setPlayTime(int second){
		this.second=second;
	}
	

	public boolean isStarted(){
		return isStart;
	}
	
	public void startTimer(){
		mTime.setBase(SystemClock.elapsedRealtime());  //初始化秒表基准  
		mTime.start();      //秒表开始计时  
		// Shows the starting value at once instead of waiting for the first tick.
		setTime(second);
	}
	
	
	public void startElement(){
		isStart=true;
	}
	
	public void endElement(){
		isStart=false;
	}
	
	public void endCount(){
		mTime.stop();
	}
	
	
	
	
	public void setOnTimeOutListener(OnTimeOutListener listener){
		this.listener=listener;
	}
	
	public interface OnTimeOutListener{ //倒计时完成发送消息。
		public void OnTimeOut();
	}
	
}
