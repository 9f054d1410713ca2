/*
 * Runs a listening drill for single words: each round plays one word's recording, and the learner
 * picks that word from up to four shuffled options. onCreate reads the book id and menu index from
 * the intent, then requestMenu fetches the book's menus with Volley, and parseData keeps the words
 * of the menu whose menu_index equals that index. getTrainWords builds each round from mMenuWords
 * in order, advances mCurrentItem, and opens ResultActivity with score and time once every word
 * has been asked. TrainAdapter judges taps and reports back through the handler; timeouts count as
 * wrong and move on through NEXT_TRAIN.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.R;
import com.norsario.scanner.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.listentrain.view.HeadView;
import net.talmetra.wordlearn.model.Menus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordTrainActivity extends ListenBaseActivity implements TextToSpeech.OnInitListener{
	
	/**
	 * The book id from the intent is appended once in onCreate, so afterwards this holds the full
	 * request URL.
	 */
	private String path = "http://api.training-app.example:8080/app-service/BookMenuServlet?book_id=";
	private int id;
	private int index;
	public List<String> mMenuWords;
	/**
	 * Menus keyed by menu_index; a later entry with the same index replaces an earlier one.
	 */
	private Map<Integer, Menus> mMenuMap;
	private TrainAdapter mAdapter;
	public List<String> mTrainWords;
	/**
	 * Index of the next word; once a round has started it points one past the word on screen.
	 */
	private int mCurrentItem;
	private String mCurrentWord;
	/**
	 * Indices into mMenuWords chosen as distractors last round, starting as three zeros.
	 */
	private int[] mItems = new int[3];
	private int mTime;
	private int mPlayTime = 10;
	public TextToSpeech mTextToSpeech;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_word);
		mTextToSpeech = new TextToSpeech(this,this);
		id = getIntent().getIntExtra("id", 0);
		index =getIntent().getIntExtra("index", 0);
		path += id;
		mMenuWords = new ArrayList<String>();
		mTrainWords = new ArrayList<String>();
		mMenuMap = new HashMap<Integer, Menus>();
		mAdapter = new TrainAdapter(this, mTrainWords, mHandler);
		initWidget();
		showDialog(DIALOG_LONDING, null);
		requestMenu();
	}

	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);
		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mHeadView.setPlayTime(mPlayTime);
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
			
			@Override
			public void OnTimeOut() {
				mWrongCount++;
				mHeadView.setErrorCount(mWrongCount);
				// Resets the countdown before the next round, which follows a one-second pause.
				mHeadView.setPlayTime(mPlayTime);
				mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 1000);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.listen_word_listenagain:
			// Replays the current word's recording, whose file name is the word itself under the
			// book id.
			mVoiceHelper.executeTask("http://d.training-app.example/iphone/tch/en_book/" + 
					id + "/voice/" + mCurrentWord + ".mp3");
			break;

		default:
			break;
		}
	}
	
	private void requestMenu() {
		StringRequest menuWordRequest = new StringRequest(path,
				new Response.Listener<String>() {
					@Override
					@SuppressLint("UseSparseArrays")
					public void onResponse(String response) {
						parseData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						removeDialog(DIALOG_LONDING);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Every menu request carries this fixed software header.
				headers.put("software", "ilesson-scanner");
				return headers;
			}
		};
		mQueue.add(menuWordRequest);
	}
	
	private void parseData(String data) {
		try {
			JSONObject objects = new JSONObject(data);
			JSONArray jsonArray = (JSONArray) objects.get("menus");
			for(int i = 0;i < jsonArray.length();i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// A missing key throws JSONException, which ends parsing with the no-data toast.
				int book_id = (Integer) obj.get("book_id");
				int menu_id = (Integer) obj.get("menu_index");
				String word = (String) obj.get("word");
				Menus menu = new Menus();
				menu.setBook_id(book_id);
				menu.setMenu_index(menu_id);
				// "word" holds embedded JSON text; pull out every "english" value
				Pattern pattern = Pattern.compile("\"english\":\"(.*?)\"");
				Matcher matcher = pattern.matcher(word);
				List<String> words = new ArrayList<String>();
				while(matcher.find()) {
					// Values are kept in match order, which becomes the order of the rounds.
					words.add(matcher.group(1));
				}
				menu.setWord(words);
				mMenuMap.put(menu_id, menu);
			}
			if(mMenuMap.isEmpty()) {
				noData();
			}else {
				// The intent's index is matched against menu_index, not against a list position.
				Menus m = mMenuMap.get(index);
				if(m == null) {
					noData();
				}else {
					mMenuWords = m.getWord();
					if(mMenuWords.isEmpty()) {
						noData();
					}else {
						// The countdown starts only when there are words to train.
						mHeadView.startTimer();
						getTrainWords();
					}
				}
			}
		} catch (JSONException e) {
			noData();
			e.printStackTrace();
		}
		// The dialog is dismissed on every outcome, also after the first round has begun.
		removeDialog(DIALOG_LONDING);
	}
	
	private void noData() {
		Tools.showToastLong(this, "暂无数据！");
		removeDialog(DIALOG_LONDING);
	}
	
	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		case TrainAdapter.WORD_TRAIN_RIGHT:
			mHeadView.endElement();
			playRight();
			break;
		case TrainAdapter.WORD_TRAIN_WRONG:
			mHeadView.endElement();
			playError();
			break;
		case NEXT_TRAIN:
			getTrainWords();
			// Time spent is the round length minus the seconds left on the timer: with 10 and 3
			// left, 7 are added.
			int time = Integer.valueOf(mHeadView.mTime.getText().toString());
			mTime += (mPlayTime - time);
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
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			case 101://train again
				mRightCount = 0;
				mWrongCount = 0;
				mCurrentItem = 0;
				mTime = 0;
				mHeadView.setRightCount(0);
				mHeadView.setErrorCount(0);
				mHeadView.startElement();
				getTrainWords();
				break;
			case 102://return
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private void getTrainWords() {
		// Once every word has been asked, the score is the truncated percentage right, e.g. 3 of 4
		// gives 75; no answers gives NaN, which casts to 0.
		if(mCurrentItem == mMenuWords.size()) {
			int score = (int) (mRightCount / ((float)mRightCount + mWrongCount) * 100);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "听力训练-单词");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			startActivityForResult(intent, 55);
		}else {
			mHeadView.setPlayTime(mPlayTime);
			mHeadView.startElement();
			mTrainWords.clear();
			// With four words or fewer, all of them are options, the answer included, and no
			// distractors are drawn.
			if(mMenuWords.size() <= 4) {
				mTrainWords.addAll(mMenuWords);
			}else {
				mTrainWords.add(mMenuWords.get(mCurrentItem));
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				// with enough words, avoid repeating last round's choices
				if(mMenuWords.size() >= 10) {
					for (int i : mItems) {
						map.put(i, i);
					}
				}
				Random r = new Random();
				// The map keeps the three indices distinct within a round. With 6 words and the
				// answer at 2, excluding 1, 2 and 3 leaves exactly 0, 4 and 5; at 10 or more,
				// excluding the answer, its neighbours and last round's three still leaves at
				// least four.
				for(int i = 0;i < 3;i++) {
					int index = 0;
					while(true) {
						index = r.nextInt(mMenuWords.size());
						if(map.get(index) == null) {
							// five words leave a middle word only two non-neighbours, so neighbours count
							if(index != mCurrentItem && (mMenuWords.size() == 5 || index != (mCurrentItem + 1) && index != (mCurrentItem -1))) {
								break;
							}
						}
					}
					mItems[i] = index;
					map.put(index, index);
					mTrainWords.add(mMenuWords.get(index));
				}
			}
			Collections.shuffle(mTrainWords);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			// Read before the increment, so this is the word the round asks for.
			mCurrentWord = mMenuWords.get(mCurrentItem);
			mAdapter.setWord(mCurrentWord);
			mCurrentItem++;
			mWordCountTV.setText(mCurrentItem + "/" + mMenuWords.size());
			mVoiceHelper.executeTask("http://d.training-app.example/iphone/tch/en_book/" + 
					id + "/voice/" + mCurrentWord + ".mp3");
			// Taps stay ignored until canTouch is set true again.
			TrainAdapter.canTouch = false;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVoiceHelper.finish();
		mTextToSpeech.shutdown();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any speech in progress; the engine itself is released only in onDestroy.
		mTextToSpeech.stop();
	}

	@Override
	public void onInit(int status) {
		if(status == TextToSpeech.SUCCESS) {
			// Selects US English once the engine reports success.
			int result = mTextToSpeech.setLanguage(Locale.US);
			if(result != TextToSpeech.LANG_MISSING_DATA) {
			}
		}
	}
	
	public void speak(String word) {
		// Speaks at half the normal pitch, and QUEUE_FLUSH drops anything still queued.
		mTextToSpeech.setPitch(0.5f);
		mTextToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
	}

}
