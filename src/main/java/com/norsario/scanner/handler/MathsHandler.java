/*
 * Routes a scanned maths link to a screen by its tp query value: 1 opens the book player, 2 opens
 * the micro-video player, and 3 opens the question screen. Any other value, including a missing
 * one, opens a web view. All the work happens in the constructor, so creating the object is what
 * starts the activity.
 */
package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;

import com.norsario.scanner.act.MathPlayer;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.utils.UrlTool;

import net.talmetra.question.QuestionActivity;
import net.talmetra.video.MicroVideoActivity;

public class MathsHandler {
    private Context cx;
    private String url;
    private static final String TYPE_MATHS_BOOK = "1";
    private static final String TYPE_MATHS_VIDEO = "2";
    private static final String TYPE_MATHS_ANSWER = "3";
    private static final String ARGS_ID = "id";
    private static final String ARGS_TYPE = "tp";
    private static final String ARGS_KEY = "k";
    private static final String ARGS_CHAPTER = "cp";

    public MathsHandler(Context cx, String url) {
        this.cx = cx;
        this.url = url;
        // Dispatch runs here, after both fields are set, because the launch methods read cx and
        // url.
        handler();
    }

    private void handler() {

        // Each branch re-reads tp from the link. Comparing from the constant side keeps a null
        // lookup result from throwing, and such a link falls through to the web view.
        if (TYPE_MATHS_BOOK.equals(UrlTool.getValue(url, ARGS_TYPE))) {

            startMaths();

        } else if (TYPE_MATHS_VIDEO.equals(UrlTool.getValue(url, ARGS_TYPE))) {

            // The stored fields are passed in, though the method reads only its parameters, so it
            // can also be called with another context or link.
            startVideo(cx, url);

        } else if (TYPE_MATHS_ANSWER.equals(UrlTool.getValue(url, ARGS_TYPE))) {

            startAnswer(cx, url);

        } else {
            // 用网页打开
            startWebView();
        }
    }

    /**
     * 启动课本
     */
    private void startMaths() {
        Intent intent = new Intent(cx, MathPlayer.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 启动作业
     *
     * @param cx
     * @param url
     */
    public void startAnswer(Context cx, String url) {
        Intent intent = new Intent(cx, QuestionActivity.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 用网页打开
     */
    private void startWebView() {
        Intent intent = new Intent(cx, MyWebView.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 启动微视频
     *
     * @param cx
     * @param url
     */
    public void startVideo(Context cx, String url) {
        String value = UrlTool.getValue(url, ARGS_KEY);
        Intent intent = new Intent(cx, MicroVideoActivity.class);
        // The player gets a new address built from a fixed host prefix plus the raw k value, not
        // the scanned link. For k=/v/12 it receives the prefix followed by /v/12.
        intent.putExtra("url", "http://d.edu-scan.example" + value);
        intent.putExtra("has_excise", true);
        cx.startActivity(intent);
    }

}
