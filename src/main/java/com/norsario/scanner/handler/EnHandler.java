/*
 * Reads tp from the link's query with UrlTool and sends the link down one of three launch paths.
 * start passes the whole link as "url", and startTrain passes the numbers from id and cp as "id"
 * and "index". startVideo builds a video address from k. Each path starts its screen with the
 * context given to the constructor.
 */
package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;

import com.norsario.scanner.act.EnListen;
import com.norsario.scanner.act.English;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.utils.UrlTool;

import net.talmetra.listentrain.PassagesActivity;
import net.talmetra.listentrain.SentenceTrainActivity;
import net.talmetra.listentrain.WordTrainActivity;
import net.talmetra.video.MicroVideoActivity;

/**
 * Picks a screen for an English scan link by its tp value. Creating an instance starts that screen
 * at once, so callers need nothing beyond the constructor.
 */
public class EnHandler {
    private Context cx;
    private String url;
    private static final String TYPE_EN_BOOK = "1";
    private static final String TYPE_EN_LISTEN = "3";
    private static final String TYPE_EN_SENTENCE = "6";
    private static final String TYPE_EN_WORD = "7";
    private static final String TYPE_EN_PASSAGES = "11";
    private static final String TYPE_EN_VIDEO = "14";
    private static final String ARGS_ID = "id";
    private static final String ARGS_TYPE = "tp";
    private static final String ARGS_KEY = "k";
    private static final String ARGS_CHAPTER = "cp";

    public EnHandler(Context cx, String url) {
        this.cx = cx;
        this.url = url;
        handler();
    }

    /**
     * A missing or unknown tp opens the link in MyWebView.
     */
    private void handler() {
        // tp is compared as a plain string, so "01" or a value with a trailing space matches no
        // type and opens MyWebView. A null tp also falls through, because equals is called on the
        // constants.
        String tp = UrlTool.getValue(url, ARGS_TYPE);

        if (TYPE_EN_BOOK.equals(tp)) {

            start(English.class);

        } else if (TYPE_EN_LISTEN.equals(tp)) {

            start(EnListen.class);

        } else if (TYPE_EN_SENTENCE.equals(tp)) {

            start(SentenceTrainActivity.class);

        } else if (TYPE_EN_WORD.equals(tp)) {

            // Word and passage training get numbers rather than the link: ?id=5&cp=2 gives id 5
            // and index 2.
            startTrain(WordTrainActivity.class);

        } else if (TYPE_EN_PASSAGES.equals(tp)) {

            startTrain(PassagesActivity.class);

        } else if (TYPE_EN_VIDEO.equals(tp)) {

            startVideo(cx, url);

        } else {
            // 用网页打开
            start(MyWebView.class);
        }
    }

    /**
     * 用链接启动
     */
    private void start(Class<?> cls) {
        Intent intent = new Intent(cx, cls);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 听力训练：id和index(=cp)，取不到时为-1
     */
    private void startTrain(Class<?> cls) {
        Intent intent = new Intent(cx, cls);
        intent.putExtra("id", intArg(ARGS_ID));
        intent.putExtra("index", intArg(ARGS_CHAPTER));
        cx.startActivity(intent);
    }

    private int intArg(String arg) {
        try {
            // getValue returns null for a missing key, and parseInt(null) throws
            // NumberFormatException. So a missing value gives -1, and so does a value that is not
            // a number, such as cp=abc.
            return Integer.parseInt(UrlTool.getValue(url, arg));
        } catch (NumberFormatException e) {
            return -1;
        }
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
        // k is appended as it stands, with no separator: k=/v/1.mp4 gives the host followed by
        // /v/1.mp4.
        intent.putExtra("url", "http://d.edu-scan.example" + value);
        intent.putExtra("has_excise", true);
        cx.startActivity(intent);
    }

}
