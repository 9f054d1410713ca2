/*
 * Runs a listening drill in which each round plays one English sentence with a random word blanked
 * out, and the learner picks that word from shuffled options. A chapter is fetched as JSON from
 * the intent's url extra and parsed with Gson, then filtered into mList, while every usable token
 * goes into mAllWords as the source of distractors. setListData builds each round and advances
 * mCurrentItem, rounds move on through NEXT_TRAIN messages in OnHandleMessage, and after the last
 * sentence ResultActivity gets the score and time. TrainAdapter judges taps and reports back
 * through the shared handler, and onActivityResult either restarts the drill or closes it.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talmetra.game.model.Detail;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.talmetra.model.Hot;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.R;
import com.norsario.scanner.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.listentrain.view.HeadView;

import org.apache.http.Header;

public class SentenceTrainActivity extends ListenBaseActivity {
	
	/**
	 * Overwritten in loadData by the intent's url extra before any request is made.
	 */
	private String url = "http://d.training-app.example/s/e?id=37&cp=1&tp=1";
	private TrainAdapter mAdapter;
	/**
	 * Tokens of every kept sentence, lowercased and stripped of punctuation, duplicates included;
	 * a token made only of marks is stored as an empty string, which is why readers skip blank
	 * entries.
	 */
	public List<String> mAllWords;
	/**
	 * The same list object the adapter displays, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	public List<String> mTrainWords;
	private List<Detail> mList;
	private String mCurrentWord;
	/**
	 * Index of the next sentence: setListData increments it after starting a round, so the
	 * sentence on screen is mCurrentItem - 1.
	 */
	private int mCurrentItem;
	private TextView mSentenceTV;
	/**
	 * Distractors offered in the previous round, starting as three nulls.
	 */
	private String[] mItems = new String[3];
	private int mTime;
	private int mPlayTime = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_sentence);
		mAllWords = new ArrayList<String>();
		mTrainWords = new ArrayList<String>();
		mAdapter = new TrainAdapter(this, mTrainWords, mHandler);
		initWidget();
		showDialog(DIALOG_LONDING, null);
		loadData();
	}
	
	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		mSentenceTV = (TextView) findViewById(R.id.listen_sentence_tv);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);
		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		// The first round gets two extra seconds (12); NEXT_TRAIN resets later rounds to 10.
		mHeadView.setPlayTime(mPlayTime + 2);
		mVoiceHelper.setHeadView(mHeadView);
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
			
			@Override
			public void OnTimeOut() {
				// A timed-out round counts as wrong, and the next one follows after a one-second
				// pause.
				mWrongCount++;
				mHeadView.setErrorCount(mWrongCount);
				mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 1000);
				mHeadView.endElement();
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.listen_word_listenagain:
			// canTouch is cleared whenever a round starts, so replay is refused with a toast until
			// it is set again; the shown sentence sits at mCurrentItem - 1.
			if(TrainAdapter.canTouch) {
				listen_again = true;
				playVoice(mList.get(mCurrentItem -1).getVoice_en());
			}else {
				Tools.showToastLong(this, "正在播放中！");
			}
			break;

		default:
			break;
		}
	}
	
	private void loadData() {
		url = getIntent().getStringExtra("url");
		// A tp=6 request is rewritten to tp=1, and other URLs are sent unchanged.
		BaseHttp.client().get(url.replace("tp=6", "tp=1"), handler);
	}
	
	private void showError() {
		// Warns only when nothing has loaded, so a failure after a successful load stays silent.
		if(mList == null || mList.size() == 0)
			Tools.showToastLong(this, "加载失败！");
	}
	
	@SuppressLint("DefaultLocale")
	private void loadSucess(EnChapter chapter) {
		ArrayList<EnPage> pages = chapter.getPages();
		mList =  new ArrayList<Detail>();
		if(pages != null) {
			for(int i = 0;i < pages.size();i++) {
				EnPage page = pages.get(i);
				ArrayList<Hot> hots = page.getHots();
				for(int j = 0;j < hots.size();j++) {
					Detail d = hots.get(j).getDetail();
					// Straight double quotes are removed from the English text before it is
					// measured, split or shown.
					Detail detail = new Detail(
							d.getContent_en().replace("\"", ""), 
							d.getContent_zh(), 
							d.getVoice_en(), 
							d.getVoice_zh());
					String en = detail.getContent_en();
					// A sentence over 80 characters is skipped.
					if(en.length() > 80)
						continue;
					String base = "http://d.training-app.example";
					// Splitting is on single spaces, so the length test needs at least three
					// pieces; sentences with fewer pieces or with blank Chinese text are dropped.
					String arr[] = en.split(" ");
					if(en != null && arr.length > 2 && !TextUtils.isEmpty(detail.getContent_zh().trim())
							) {
						for(String s : arr) {
							// Numbers and one-character tokens never become distractors: "A" and
							// "42" are skipped, while "it," passes the length test and is stored
							// as "it".
							if(!TextUtils.isEmpty(s.trim()) && !checkDigtal(s) && s.length() > 1) {
								s = s.toLowerCase();
								mAllWords.add(clearMark(s));
							}
						}
						
						detail.setVoice_en(base + detail.getVoice_en());
						mList.add(detail);
					}
				}
			}
			if(mList.size() == 0) {
				showError();
			}else {
				setListData();
			}
		}else {
			showError();
		}
	}
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String content) {
			if (statusCode == 200 && content != null && !"".equals(content)) {
				EnChapter chapter = null;
				try {
					chapter = new Gson().fromJson(content, EnChapter.class);
				} catch (JsonSyntaxException e) {
					// A body that is not JSON, such as an error page, is a failed load.
					e.printStackTrace();
				}
				// A parsed chapter whose errorCode is 1 is handled like a parse failure.
				if(chapter != null && 1 != chapter.getErrorCode()) {
					loadSucess(chapter);
				}else {
					removeDialog(DIALOG_LONDING);
					showError();
				}
			}else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		}

		
	};
	
	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		// Message 2 carries an mp3 URL in obj; starting its playback also dismisses the loading
		// dialog.
		case 2:
			String mp3Url = (String) msg.obj;
			mVoiceHelper.executeTask(mp3Url);
			removeDialog(DIALOG_LONDING);
			break;
		// Tap results from TrainAdapter play feedback and stop the round's countdown.
		case TrainAdapter.WORD_TRAIN_RIGHT:
			playRight();
			mHeadView.endElement();
			break;
		case TrainAdapter.WORD_TRAIN_WRONG:
			playError();
			mHeadView.endElement();
			break;
		case NEXT_TRAIN:
			// Rounds do not advance while the activity is stopped; the round waits for onStart.
			if(!stop) {
				mPlayTime = 10;
				// Time spent is the round length minus the seconds left on the timer: with 10 and
				// 4 shown, 6 seconds are added.
				int time = Integer.valueOf(mHeadView.mTime.getText().toString());
				mTime += (mPlayTime - time);
				setListData();
				mHeadView.setPlayTime(mPlayTime);
			}else next_waiting = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null) {
			finish();
		}else {
			// ResultActivity returns 101 to train again and 102 to leave; a null result closes
			// this screen too.
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			case 101://train again
				mRightCount = 0;
				mWrongCount = 0;
				mCurrentItem = 0;
				mTime = 0;
				mHeadView.setRightCount(0);
				mHeadView.setErrorCount(0);
				setListData();
				// Set so that onRestart skips rePlay, because setListData has already started the
				// first sentence.
				train_again = true;
				break;
			case 102://return
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void setListData() {
		// Reaching mList.size() means every sentence has been asked, so the result screen opens
		// instead.
		if(mCurrentItem != mList.size()) {
			if(mCurrentItem > 0) {
				mHeadView.setPlayTime(mPlayTime);
			}
			listen_again = false;
			String arr[] = mList.get(mCurrentItem).getContent_en().split(" ");
			Random r = new Random();
			int index = 0;
			// Redraws until the punctuation-stripped token is not blank, so the answer is a real
			// word.
			do {
				index = r.nextInt(arr.length);
				mCurrentWord = clearMark(arr[index]);
			} while (TextUtils.isEmpty(mCurrentWord.trim()));
			StringBuffer sb = new StringBuffer();
			for(int i = 0;i < arr.length;i++) {
				if(i == index) {
					// Only the cleaned word is masked, so the marks around it stay visible:
					// "world." becomes "____.".
					sb.append(arr[i].replace(mCurrentWord, "____"));
				}else {
					sb.append(arr[i]);
				}
				if(i != arr.length - 1)
					sb.append(" ");
			}
			// mAllWords is lowercase, so when the answer starts with a capital the distractors are
			// capitalized too ("Hello" against "World") and case gives nothing away.
			boolean upcase = Character.isUpperCase(mCurrentWord.charAt(0));
			mTrainWords.clear();
			mTrainWords.add(mCurrentWord);
			// words offered last round are excluded from this round while the pool holds three
			// others; a pool of fewer than three words besides the answer offers what it has
			Set<String> pool = new HashSet<String>();
			for (String w : mAllWords) {
				if (!TextUtils.isEmpty(w.trim()) && !w.toLowerCase().equals(mCurrentWord.toLowerCase()))
					pool.add(w);
			}
			Set<String> fresh = new HashSet<String>(pool);
			fresh.removeAll(Arrays.asList(mItems));
			Map<String, String> map = new HashMap<String, String>();
			for (String s : mItems) {
				if (fresh.size() >= 3)
					map.put(s, s);
			}
			// At most three distractors, fewer when the pool is small; map blocks words already
			// picked this round, and last round's when allowed, so each pick is distinct. Drawing
			// from mAllWords with its duplicates makes frequent words likelier.
			for(int i = 0;i < 3 && i < pool.size();i++) {
				while(true) {
					index = r.nextInt(mAllWords.size());
					String w = mAllWords.get(index);
					if(!TextUtils.isEmpty(w.trim())) {
						if(map.get(w) == null) {
							if(!w.toLowerCase().equals(mCurrentWord.toLowerCase())) {
								mItems[i] = w;
								map.put(w, w);
								if(upcase) {
									w = toUp(w);
								}
								mTrainWords.add(w);
								break;
							}
						}
					}
				}
			}
			Collections.shuffle(mTrainWords);
			mSentenceTV.setText(sb.toString());
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setWord(mCurrentWord);
			TrainAdapter.canTouch = false;
			playVoice(mList.get(mCurrentItem).getVoice_en());
			// Incremented after playback starts, so the counter reads 1-based, e.g. 1/8 on the
			// first round.
			mCurrentItem++;
			mWordCountTV.setText(mCurrentItem + "/" + mList.size());
		}else {
			// Truncated percentage right: 2 right and 1 wrong gives 66; with no answers the float
			// 0/0 is NaN, which casts to 0.
			int score = (int) (mRightCount / ((float)mRightCount + mWrongCount) * 100);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "听力训练-句子");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			startActivityForResult(intent, 55);
		}
	}
	
	private String clearMark(String content) {
		// Removes ASCII and full-width marks anywhere in the string, then trims; ASCII apostrophes
		// and hyphens are not in the set, so "don't" stays whole.
		String regEx="[`~!@#$%^&*()+=|{}:;,\\[\\].<>/?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]";  
		Pattern p = Pattern.compile(regEx);  
		Matcher m = p.matcher(content);
		return m.replaceAll("").trim();
	}
	
	private boolean checkDigtal(String word) {
		// The whole token must be digits, so "42" is rejected but "3rd" is kept.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(word);
		return m.matches();
	}
	
	private String toUp(String word) {
		// Needs a non-empty word; callers pass only non-blank pool entries.
		String first = word.substring(0, 1).toUpperCase();
		String end = word.substring(1,word.length());
		return first + end;
	}
	
	private boolean stop = false;
	/**
	 * Set when NEXT_TRAIN arrives while stopped; onStart resends the message once and clears it.
	 */
	private boolean next_waiting = false;
	@Override
	protected void onStop() {
		super.onStop();
		// Marks the stop so that a round change arriving now is deferred rather than run off
		// screen.
		stop = true;
		mVoiceHelper.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		stop = false;
		if (next_waiting) {
			next_waiting = false;
			mHandler.sendEmptyMessage(NEXT_TRAIN);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes paused audio on return, except after a train-again restart.
		if(!train_again)
		mVoiceHelper.rePlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVoiceHelper.finish();
		
	}
	
}
