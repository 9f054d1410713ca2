/*
 * Runs a short-passage listening quiz. It fetches a passage by id, plays its audio while showing
 * every question as scrollable text, then presents the judge (true/false) questions followed by
 * the single-choice questions in a list, tallies answers and timeouts, and opens a result screen.
 * mCurrentIndex counts across both question lists: setJudgeList serves judge questions and hands
 * off to setChoiceList once they run out, and each call moves the index past the question it
 * opened. Progress is driven by Handler messages: answers from the adapter, NEXT_TRAIN after each
 * answer or timeout, and the download-complete message. The stop and next_waiting flags hold a
 * pending advance while the screen is hidden.
 */
package net.talmetra.listentrain;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.R;
import com.norsario.scanner.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import net.talmetra.listentrain.model.Listen100JudgeModel;
import net.talmetra.listentrain.model.Listen100Model;
import net.talmetra.listentrain.model.Listen100SingleChoiceModel;
import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.listentrain.view.HeadView;

import org.apache.http.Header;

public class PassagesActivity extends ListenBaseActivity {

	/**
	 * Countdown value given to HeadView for each question; the first question gets two extra.
	 */
	private int mPlayTime = 20;
	/**
	 * Index over judge questions then choice questions; with 5 judge questions, index 5 is the
	 * first choice question.
	 */
	private int mCurrentIndex = 0;
	private List<Listen100JudgeModel> judgeList;
	private List<Listen100SingleChoiceModel> choiceList;
	private boolean stop = false;
	private boolean next_waiting = false;
	private TextView mTittleTV , mModelTV , mQuestionTV , mLookAllQuestionTV;
	private Listen100Model model;
	private List<String> mTrainWords;
	private Listen100Adapter mAdapter;
	/**
	 * Sum of countdown used across questions, passed to the result screen.
	 */
	private int mTime;
	private View mScroll;
	private Button mListenQuestion;
	private String url = "http://api.listen-train.example:8080/manager/listen100/getListenDetail.do?id=";
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status, null body or empty body closes the dialog and shows the no-data
			// toast.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				model = new Gson().fromJson(content, Listen100Model.class);
				// Only a parsed model with errorCode 0 continues; any other code is treated as no
				// data.
				if (model != null && model.getErrorCode()== 0)
					loadSucess();
				else {
					removeDialog(DIALOG_LONDING);
					Tools.showToastLong(PassagesActivity.this, "暂无数据！");
				}
			} else {
				removeDialog(DIALOG_LONDING);
				Tools.showToastLong(PassagesActivity.this, "暂无数据！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastLong(PassagesActivity.this, "暂无数据！");
			super.onFailure(error);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_passages);
		int id = getIntent().getIntExtra("id", 0);
		int index = getIntent().getIntExtra("index", 0);
		// With an index, the passage id is the last digit of id plus index, wrapped past 100: id
		// 47 and index 60 give 67, id 59 and index 98 give 107, which becomes 7.
		if(index>0) {
			   int cp = ((id % 10) + index);
			   if(cp > 100)
				   cp = cp - 100;
			   this.url = this.url + cp;
		}else 
			this.url = this.url + id;
		mTrainWords = new ArrayList<String>();
		mAdapter = new Listen100Adapter(this, mTrainWords,mHandler);
		// Only the end of the passage audio at index 0 opens the first question; later
		// completions, such as choice audio or replays, do not advance.
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {
			@Override
			public void onCompled() {
				if(mCurrentIndex == 0){
					setJudgeList();
					showList(true);
				}
			}
		});
		initWidget();
		loadData();
	}
	
	private void loadSucess(){
		judgeList = model.getjModels();
		choiceList = model.getcModels();
		// Playback starts while the overview of all questions is shown, so the learner reads along
		// before answering.
		playVoice(model.getListenMp3());
		String tittle = model.getListenTitle();
		if(!TextUtils.isEmpty(tittle)){
			mTittleTV.setText(tittle);
		}
		setInitData();
		showList(false);
	}
	
	private void setInitData(){
		StringBuffer sb = new StringBuffer();
		sb.append("一、判断题：");
		sb.append("\n");
		for(Listen100JudgeModel judge : judgeList){
			sb.append(judge.getItemContent());
			sb.append("\n");
		}
		sb.append("\n");
		sb.append("二、选择题：");
		sb.append("\n");
		for(Listen100SingleChoiceModel choice : choiceList){
			sb.append(choice.getItemContent() + "\n");
			sb.append("A." + choice.getChoiceAContent() + "\n");
			sb.append("B." + choice.getChoiceBContent() + "\n");
			sb.append("C." + choice.getChoiceCContent() + "\n");
			sb.append("D." + choice.getChoiceDContent() + "\n\n");
		}
		// Drops only the final newline, so the text ends with one newline after the last choice
		// block.
		sb.deleteCharAt(sb.length()-1);
		mLookAllQuestionTV.setText(sb.toString());
	}

	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		mTittleTV = (TextView) findViewById(R.id.listen_passages);
		mModelTV = (TextView) findViewById(R.id.listen_sentence_tv);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);
		mListenQuestion = (Button) findViewById(R.id.listen_choice_question);
		mQuestionTV = (TextView) findViewById(R.id.judge_question);
		mLookAllQuestionTV = (TextView) findViewById(R.id.listen_lookall);
		mLookAllQuestionTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		mListenQuestion.setOnClickListener(this);
		mScroll =findViewById(R.id.listen_lookall_scroll);
		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		// Only the first question keeps this extra; setJudgeList and NEXT_TRAIN reset the
		// countdown to mPlayTime afterwards.
		mHeadView.setPlayTime(mPlayTime + 2);
		mVoiceHelper.setHeadView(mHeadView);
		// A timeout counts as wrong and advances after one second instead of the three used after
		// an answer.
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
			@Override
			public void OnTimeOut() {
				mHeadView.endElement();
				mWrongCount ++;
				mHeadView.setErrorCount(mWrongCount);
				mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 1000);
			}
		});
	}
	
	/**
	 * true shows the answer list and hides the overview; false shows the overview, hides the
	 * choice-audio button and sets the listening prompt.
	 */
	private void showList(boolean show){
		if(show){
			mListView.setVisibility(View.VISIBLE);
			mScroll.setVisibility(View.GONE);
		}else{
			mListenQuestion.setVisibility(View.GONE);
			mQuestionTV.setText("请边听边看题,听完开始作答！");
			mListView.setVisibility(View.GONE);
			mScroll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.listen_word_listenagain:
			// canTouch serves as the "not playing" gate here: replay is allowed only while an
			// answer is open.
			if(Listen100Adapter.canTouch){
				listen_again = true;
				playVoice(model.getListenMp3());
			}else Tools.showToastLong(this, "正在播放中！");
			break;
		case R.id.listen_choice_question:
			if(Listen100Adapter.canTouch){
				listen_again = true;
				// mCurrentIndex has already moved past the current choice, hence the extra minus
				// one: with 5 judge questions, the first choice opens at 5, moves to 6, and 6-5-1
				// selects choice 0.
				playVoice(choiceList.get(mCurrentIndex - judgeList.size()-1).getItemMp3());
			}else Tools.showToastLong(this, "正在播放中！");
			break;
		}
	}
	
	private void loadData(){
		BaseHttp.client().get(url, handler);
	}
	
	private void setJudgeList(){
		listen_again = false;
		// Index 0 means the first question, which keeps the longer countdown set in initWidget.
		if(mCurrentIndex > 0)
			mHeadView.setPlayTime(mPlayTime);
		if (mCurrentIndex >= judgeList.size())
			setChoiceList();
		else {
			mListenQuestion.setVisibility(View.GONE);
			mModelTV.setText(R.string.listen_passages_judge);
			Listen100JudgeModel judgeModel = judgeList.get(mCurrentIndex);
			String question = judgeModel.getItemContent();
			if (!TextUtils.isEmpty(question))
				mQuestionTV.setText(question);
			// The first judge question neither enables touching nor starts the HeadView timer
			// here.
			if (mCurrentIndex > 0) {
				Listen100Adapter.canTouch = true;
				mHeadView.startElement();
			}
			mTrainWords.clear();
			// With the adapter's one-based check, an answer of 1 means T and 2 means F.
			mTrainWords.add("T(对)");
			mTrainWords.add("F(不对)");
			mAdapter.setJudge(true);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setAnswer(judgeModel.getItemAnswer());
			mCurrentIndex++;
		}
	}
	
	private void setChoiceList(){
		// All questions are done when the index reaches the total: with 5 judge and 3 choice
		// questions, that happens at index 8.
		if (mCurrentIndex== (choiceList.size() + judgeList.size())) {
			mCurrentIndex = 0;
			// Score is the right share as a truncated percentage: 6 right and 2 wrong give 75.
			int score = (int) (mRightCount / ((float) mRightCount + mWrongCount) * 100);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "听力训练-短文");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			startActivityForResult(intent, 55);
		} else {
			mListenQuestion.setVisibility(View.VISIBLE);
			// Question number within the choice section: with 5 judge questions, index 5 shows
			// "1.".
			mQuestionTV.setText(String.valueOf(mCurrentIndex- judgeList.size()+1)+".");
			mModelTV.setText(R.string.listen_passages_choice);
			Listen100SingleChoiceModel choiceModel = choiceList.get(mCurrentIndex-judgeList.size());
			mTrainWords.clear();
			mTrainWords.add("A."+choiceModel.getChoiceAContent());
			mTrainWords.add("B."+choiceModel.getChoiceBContent());
			mTrainWords.add("C."+choiceModel.getChoiceCContent());
			mTrainWords.add("D."+choiceModel.getChoiceDContent());
			mAdapter.setJudge(false);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setAnswer(choiceModel.getItemAnswer());
			// Each choice question plays its own audio; the completion listener ignores it because
			// the index is above 0.
			playVoice(choiceModel.getItemMp3());
			mCurrentIndex++;
		}
	}
	
	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		// Sent when a download finishes; playback starts and the loading dialog closes.
		case 2: // mp3 download finished, obj holds its url
			String mp3Url = (String) msg.obj;
			mVoiceHelper.executeTask(mp3Url);
			removeDialog(DIALOG_LONDING);
			break;
		case NEXT_TRAIN:
			// stop is set in onStop, so a delayed NEXT_TRAIN arriving while hidden waits for
			// onStart.
			if(!stop){
				// HeadView shows the remaining countdown as text; subtracting it from mPlayTime
				// gives the time used, so a display of 12 with mPlayTime 20 adds 8.
				int time= Integer.valueOf(mHeadView.mTime.getText().toString());
				mTime +=(mPlayTime - time);
				setJudgeList();
				mHeadView.setPlayTime(mPlayTime);
			}else next_waiting = true;
			break;
		// Adapter answers score the question and stop the HeadView timer; playRight and playError
		// schedule the next question.
		case Listen100Adapter.WORD_TRAIN_RIGHT:
			playRight();
			mHeadView.endElement();
			break;
		case Listen100Adapter.WORD_TRAIN_WRONG:
			playError();
			mHeadView.endElement();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No result intent ends the quiz screen.
		if (data == null)
			finish();
		else {
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			// Resets all counters and the index to 0, then replays the passage, so the completion
			// listener starts the first question again.
			case 101: // train again
				mRightCount = 0;
				mWrongCount = 0;
				mCurrentIndex = 0;
				mTime = 0;
				mHeadView.setRightCount(0);
				mHeadView.setErrorCount(0);
				playVoice(model.getListenMp3());
				setInitData();
				showList(false);
				train_again = true;
				break;
			case 102: // exit
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, which sends a NEXT_TRAIN held back while stopped.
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
		// Resumes audio paused in onStop, unless a retrain has been started.
		if(!train_again)
			mVoiceHelper.rePlay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVoiceHelper.finish();
	}

}
