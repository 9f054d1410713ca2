/*
 * Runs a fill-in-the-blank poem exercise: the poem text is split at punctuation, about a third of
 * its clauses are chosen at random, and each is drawn over with a clickable numbered image span.
 * Tapping a blank marks it CLICKED and shows its shuffled candidate answers in a list. mHandler,
 * handed to the answer adapter, receives SELECT_CORRECT and SELECT_ERROR to update the counts and
 * mark blanks COMPLETE, then advances to the next blank. mItemMap holds each clause's state, and
 * setSpan redraws every blank from it after each change; mIsItemClick and mCurrentIndex link span
 * clicks, TextView clicks and handler messages.
 */
package net.talmetra.poem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillPoetryActivity extends Activity implements View.OnClickListener{

	/** 题目及状态数据 */
	private String flag = "##";
	/**
	 * Spans are placed at character offsets found in this text, and ItemSpan.onClick cuts its
	 * clause back out of it by the same offsets.
	 */
	private String mText = "";
	private List<List<String>> mAllAnswers;
	private List<String> mSelecteItems;
	/**
	 * State per blank, keyed by clause text, so two identical clauses would share one entry.
	 */
	private Map<String, Integer> mItemMap;
	/**
	 * mWidth and mHeight come from the longest clause's measured view plus fixed padding, so every
	 * blank is drawn at one size.
	 */
	private int mHeight = 0;
	private int mWidth = 0;
	/**
	 * Index into mSelecteItems of the blank being answered; it can reach mSelecteItems.size()
	 * after the last correct answer.
	 */
	private int mCurrentIndex ;
	private int mSecond = 0;
	private int mCorrectCount ;
	private int mErrorCount ;
	private String mCurrentCorrectAnswer;
	/**
	 * When a span click has set this, the TextView's onClick leaves the answer list open and only
	 * clears the flag.
	 */
	private boolean mIsItemClick = false;
	
	private static final int INIT = 1;
	private static final int CLICKED = 2;
	private static final int COMPLETE = 3;
	
	public static final int SELECT_CORRECT = 4;
	public static final int SELECT_ERROR = 5;
	public static final int SHOW_LIST = 6;

	/** 文字相关数据 */
	private int mScrollY;//屏幕滚动的位置
	/**
	 * Top of the answer list relative to the scroll view, taken when a blank is tapped; SHOW_LIST
	 * only scrolls when it is positive.
	 */
	private int mListViewY;//listview 显示位置
	/**
	 * One entry per selected clause, filled by ItemSpan.draw with the bottom of the line the blank
	 * sits on.
	 */
	private List<Integer> mPositionY;
	
	/** 控件 */
	private Button mCorrectBtn;
	private Button mErrorBtn;
	private TextView mTextView;
	private Chronometer mTime;
	private ObservableScrollView mScrollView;
	private SpannableString mSpannableString;
	private ListView mListView;
	private AnswerAdapter mAdapter;
	private List<String> mCurrentAnswers;

	public Animation animation;
	public LayoutAnimationController controller;
	/** Activity状态 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillpoetry_train);
		mText = getIntent().getStringExtra("POEM_BODY");
		mCorrectBtn = (Button) findViewById(R.id.listen_correct_count);
		mErrorBtn = (Button) findViewById(R.id.listen_error_count);
		mTime = (Chronometer) findViewById(R.id.linsten_time_tv);
		mTextView = (TextView) findViewById(R.id.fillpoetry_text);
		mScrollView = (ObservableScrollView) findViewById(R.id.fillpoetry_scrollview);
		mListView = (ListView) findViewById(R.id.fillpoetry_answer_list);
		
		mTextView.setMovementMethod(ClickableMovementMethod.getInstance());
		mTextView.setOnClickListener(this);
		findViewById(R.id.fillpoetry_back_btn).setOnClickListener(this);
		mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(int x, int y) {
				mScrollY = y;
			}
		});
		mSpannableString = new SpannableString(mText);
		// getQuestion fills mSelecteItems, which getAnswer reads, so this order is required.
		getQuestion();
		getAnswer();
		mTime.start();
		mCurrentAnswers = new ArrayList<String>();
		mAdapter = new AnswerAdapter(this, mCurrentAnswers, mHandler);
		mListView.setAdapter(mAdapter);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		mListView.setVisibility(View.GONE);
		
		//动画初始化
		animation = new  ScaleAnimation(0, 1, 0.1f, 1);         
		animation.setDuration(150);
		// A delay of 1 is a whole animation length, so each answer row starts growing 150 ms after
		// the one above.
		controller = new LayoutAnimationController(animation, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
	}

	/**
	 * 获取题目
	 */
	@SuppressLint("NewApi")
	private void getQuestion(){
		// Chinese and ASCII commas, exclamation marks, semicolons and question marks plus the
		// Chinese full stop become "##", and line breaks are dropped; "春眠不觉晓，处处闻啼鸟。" splits into
		// two clauses.
		String text = mText.replace("，", flag).replace(",", flag).replace("。", flag).replace("！", flag).replace("!", flag).
				replace(";", flag).replace("；", flag).replace("?", flag).replace("？", flag).replace("\n", "").trim();
		String[] arr = text.split(flag);
		// One blank per three clauses, at least one; two clauses give 2 / 3 = 0, raised to 1.
		int count = arr.length / 3;
		count = count == 0 ? 1 :count;
		List<Integer> indexs = new ArrayList<Integer>();
		mItemMap = new HashMap<String,Integer>();
		mSelecteItems = new ArrayList<String>();
		mPositionY = new ArrayList<Integer>();
		Random r = new Random();
		String maxItem = "";
		int index = 0;
		// Indexes are drawn with repetition and repeats are skipped, so fewer than count blanks
		// can result.
		for( int i = 0; i < count; i++ ){
			index = r.nextInt(arr.length);
			if(!indexs.contains(index)){
				indexs.add(index);
			}
		}
		// Sorting numbers the blanks in reading order.
		Collections.sort(indexs);
		String item;
		int length;
		for( int i = 0; i < indexs.size(); i++ ){
			item =arr[indexs.get(i)].replace(" ","");
			mSelecteItems.add(item);
			length = item.length();
			if( length > maxItem.length() ){
				maxItem = item;
			}
			mItemMap.put(item, INIT);
			mPositionY.add(0);
		}
		View view = getLayoutInflater().inflate(R.layout.fillpoetry_textview_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.fill_textview);
		tv.setText(maxItem);
		int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);  
		view.measure(w, h); 
		
		// Width and height of the longest clause plus padding become the shared blank size used by
		// createDrawble.
		mWidth = view.getMeasuredWidth() + 65;
		mHeight = view.getMeasuredHeight() + 8;
		setSpan();
	}
	
	/**
	 * 获取所有答案
	 */
	private void getAnswer(){
		mAllAnswers = new ArrayList<List<String>>();
		List<String> list;
		Random r = new Random();
		String item;
		int size;
		//判断总题目长度
		int len = mSelecteItems.size();
		//判断每个选项答案个数
		if( len <= 4 ){
			size = len;
		}else{
			size = 4;
		}
		int index;
		// Each list starts with the correct clause and adds distinct clauses from other blanks
		// until it holds min(blank count, 4) entries; with six blanks every list has four options,
		// and with one blank the inner loop never runs.
		for( int i = 0; i < len; i++ ){
			list = new ArrayList<String>();
			list.add(mSelecteItems.get(i));
			for( int j = size ;j > 1; ){
				index = r.nextInt(len);
				item = mSelecteItems.get(index);
				if( index != i && !list.contains(item) ){
					list.add(item);
					j--;
				}
			}
			Collections.shuffle(list);
			mAllAnswers.add(list);
		}
	}
	
	/**
	 * 设置答案数据
	 * @param id
	 */
	private void setAnswerData(int id){
		mCurrentAnswers.clear();
		mCurrentAnswers.addAll(mAllAnswers.get(id));
		mAdapter.notifyDataSetChanged();
		mListView.setLayoutAnimation(controller);
		mCurrentCorrectAnswer = mSelecteItems.get(id);
		mAdapter.setAnswer(mCurrentCorrectAnswer);
		mListView.setVisibility(View.VISIBLE);
		// After a 20 ms delay, SHOW_LIST scrolls so the tapped blank sits above the list.
		mHandler.sendEmptyMessageDelayed(SHOW_LIST, 20);
	}
	
	/**
	 * 设置UI界面
	 */
	private void setSpan(){
		Drawable drawable = null;
		String item = "";
		int start ;
		int end ;
		int count;
		for( int i = 0; i < mSelecteItems.size(); i++ ){
			item = mSelecteItems.get(i);
			count = i + 1;
			// Unanswered and tapped blanks show only their number, and answered ones show the
			// number followed by the clause.
			switch( mItemMap.get(item) ){
			case INIT:
				drawable = createDrawble(count + "",INIT);
				break;
			case CLICKED:
				drawable = createDrawble(count + "",CLICKED);
				break;
			case COMPLETE:
				drawable = createDrawble(count + item,COMPLETE);
			}
			// The span covers the first occurrence of the item in the poem text, where spaces and
			// line breaks, which the item lost, may stand between its characters.
			StringBuilder regex = new StringBuilder();
			// Clauses lost spaces and line breaks, so between each pair of characters the pattern
			// allows any run of spaces or newlines; the first match in mText gives the span range.
			for( char c : item.toCharArray() ){
				regex.append(regex.length() == 0 ? "" : "[ \n]*").append(Pattern.quote(String.valueOf(c)));
			}
			Matcher matcher = Pattern.compile(regex.toString()).matcher(mText);
			matcher.find();
			start = matcher.start();
			end = matcher.end();
			// Bounds must be set before ImageSpan sizing and drawing, which read getBounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
			mSpannableString.setSpan(new ItemSpan(drawable, i), start, end,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// Clearing and re-appending makes the TextView redisplay the spannable with its replaced
		// drawables.
		mTextView.setText("");
		mTextView.append(mSpannableString);
	}
	
	/**
	 * A CLICKED blank counts as finished here; only INIT blanks keep the exercise open.
	 */
	private boolean getFinish(){
		for( String item : mSelecteItems ){
			if( mItemMap.get(item) == INIT ){
				return false;
			}
		}
		return true;
	}
	
	class ItemSpan extends ClickableImageSpan{
		private final int index;

		public ItemSpan(Drawable b, int index) {
			super(b);
			this.index = index;
		}
		
		@SuppressLint("NewApi") 
		@Override
		public void onClick(int start, int end) {
			mIsItemClick = true;
			// Removing spaces and newlines turns the span's text back into the key used in
			// mItemMap.
			String text = mText.substring(start, end).replace(" ", "").replace("\n", "");
			int state = mItemMap.get(text);
			// Only untouched blanks react; tapping a CLICKED or COMPLETE blank does nothing.
			if( state == INIT ){
				int index = 0;
				String string;
				// Any other blank left CLICKED is reset to INIT so only one is highlighted, and
				// index ends at the last clause equal to the tapped text.
				for(int i = 0; i < mSelecteItems.size(); i++ ){
					string = mSelecteItems.get(i);
					if( text.equals(string) ){
						index = i;
					}
					if( mItemMap.get(string) == CLICKED ){
						mItemMap.put(string, INIT);
					}
					
				}
				mItemMap.put(text, CLICKED);
				// Measured now because the list's position is needed by the later SHOW_LIST
				// scroll.
				mListViewY = (int) mListView.getY() - (int) mScrollView.getY();
				setSpan();
				setAnswerData(index);
				mCurrentIndex = index;
			}
		}

		@Override  
	    public int getSize(Paint paint, CharSequence text, int start, int end,  
	            Paint.FontMetricsInt fm) {
			Drawable d = getDrawable();  
			Rect rect = d.getBounds();  
			if (fm != null) {  
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				// The line's ascent and descent are set around the drawable's middle so the line
				// is about as tall as the blank; a drawable of 80 and a font of 40 give ascent -50
				// and descent 30, 80 in all.
				int top = drHeight / 2 - fontHeight / 4;
				int bottom = drHeight / 2 + fontHeight / 4;

				fm.ascent = -bottom;
				fm.top = -bottom;
				fm.bottom = top;
				fm.descent = top;
			}
			return rect.right;  
		} 
		
		@Override  
		public void draw(Canvas canvas, CharSequence text, int start, int end,  
		        float x, int top, int y, int bottom, Paint paint) {  
			
		    Drawable drawable = getDrawable();  
		    canvas.save();  
		    // Centres the drawable vertically in the line, then lifts it 15 pixels.
		    int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;  
		    canvas.translate(x, transY-15);  
		    // Records the bottom of the line this span is drawn on, under its item's index.
		    // SHOW_LIST reads it by mCurrentIndex.
		    mPositionY.set(index, bottom);
		    drawable.draw(canvas);  
		    canvas.restore();  
		}  
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fillpoetry_text:
			if( !mIsItemClick ){
				if( mListView.getVisibility() == View.VISIBLE ){
					
					if( mCurrentIndex < mSelecteItems.size() ){
						mItemMap.put(mSelecteItems.get(mCurrentIndex), INIT);
						setSpan();
					}
					mListView.setVisibility(View.GONE);
				}
			}
			mIsItemClick = false;
			break;
		case R.id.fillpoetry_back_btn:
			finish();
			break;
		}
	}
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_CORRECT:
				SoundPlayer.playsound(R.raw.get_achievement);
				// Counts and index advance before the checks below, so mCurrentIndex already
				// points past the answered blank.
				mCorrectCount++;
				mCurrentIndex++;
				mCorrectBtn.setText(mCorrectCount +"");
				// Runs before the answered blank becomes COMPLETE, which works because a CLICKED
				// blank is not INIT.
				if( getFinish() ){
					mTime.stop();
				}
				// Past the end means the last blank was just answered; it is marked complete and
				// the list is hidden.
				if( mCurrentIndex >= mSelecteItems.size() ){
					mItemMap.put(mSelecteItems.get(mCurrentIndex-1),COMPLETE);
					setSpan();
					mListView.setVisibility(View.GONE);
					return;
				}
				
				// Skips forward over blanks already answered, stopping at the last index.
				while( mCurrentIndex != mSelecteItems.size()-1 && mItemMap.get(mSelecteItems.get(mCurrentIndex)) == COMPLETE ){
					mCurrentIndex++;
				} 
				mItemMap.put(mCurrentCorrectAnswer, COMPLETE);
				// If the scan ended on a completed last blank, nothing is left to open; otherwise
				// the blank found is marked CLICKED and its answers are shown, e.g. after
				// answering blank 0 of three, an untouched blank 1 opens next.
				if( mCurrentIndex == mSelecteItems.size()-1 && mItemMap.get(mSelecteItems.get(mCurrentIndex)) == COMPLETE ){
					mListView.setVisibility(View.GONE);
				}else{
					mItemMap.put(mSelecteItems.get(mCurrentIndex), CLICKED);
					setAnswerData(mCurrentIndex);
				}
				setSpan();
				break;
				
				case SELECT_ERROR:
					SoundPlayer.playsound(R.raw.failure);
					mErrorCount++;
					mErrorBtn.setText(mErrorCount +"");
					break;
					
				case SHOW_LIST:
					// Scrolls only when the blank's line bottom, in scroll view coordinates, falls
					// below the list top; with bottom 900, scroll 100 and list top 600, 800 > 600
					// scrolls to 300, putting the line bottom at the list top.
					if( mListViewY > 0 ){
						if( mPositionY.get(mCurrentIndex)-mScrollY > mListViewY )
						mScrollView.scrollTo(0, mPositionY.get(mCurrentIndex)-mListViewY);
					}
					break;
			}
		}
		
	};
	
	private BitmapDrawable createDrawble(String content,int state){
		View view = getLayoutInflater().inflate(R.layout.fillpoetry_textview_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.fill_textview);
		tv.setText(content);
		int w = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);  
		view.measure(w, h);
		// Laid out at the shared blank size before the background is set and the view is drawn.
		view.layout(0, 0, mWidth, mHeight);
		if (state == CLICKED) {
			view.setBackgroundResource(R.drawable.fillpoetry_click);
		} else {
			view.setBackgroundResource(R.drawable.fillpoetry_normal);
		}
		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		// The drawing cache is copied into a mutable bitmap before the cache is destroyed, so the
		// returned drawable does not depend on the cache.
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();
		return new BitmapDrawable(getResources(), viewBmp);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sound is loaded on every start and released on every stop, so clips can play only while
		// the activity is visible.
		SoundPlayer.init(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		 SoundPlayer.Releasesoundplayer();
	}
}
