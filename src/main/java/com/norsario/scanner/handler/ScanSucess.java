/*
 * Decides what to open for a scanned string and launches it from the constructor, so constructing
 * the object is the whole action. The content is matched by prefix: default, English and maths
 * links go to their own handler classes, and public links open the comment screen. Everything else
 * goes through handler, which picks a screen by the tp query value, a web view for other http
 * links, or a plain text screen. Chinese book links with tp 1 or 8 first ask an external
 * download-check service over AIDL to open the book. They fall back to handler when that service
 * cannot be bound or declines, and that path finishes asynchronously in the connection callback.
 */
package com.norsario.scanner.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cm.nate.ilesson.aidl.IDownloadCheckService;

import com.talmetra.arena.PoemActivity;
import com.norsario.scanner.R;
import com.norsario.scanner.act.AnalyzeMain;
import com.norsario.scanner.act.Appreciation;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.act.ChinesePlayerStudy;
import com.norsario.scanner.act.ContentShow;
import com.norsario.scanner.act.FigureMain;
import com.norsario.scanner.act.Listen;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.act.PolyphoneMain;
import com.norsario.scanner.act.Similar;
import com.norsario.scanner.act.Word;
import com.norsario.scanner.act.ZHReader;
import com.norsario.scanner.utils.UrlTool;

import net.talmetra.comment.CommentActivity;
import net.talmetra.poem.PoetryActivity;
import net.talmetra.question.NoteActivity;
import net.talmetra.question.QuestionActivity;
import net.talmetra.video.MicroVideoActivity;
import net.talmetra.video.VideoTrain;

public class ScanSucess {

    /**
     * Every servlet prefix below starts with this one, so handler's check accepts Chinese links
     * and any other link under this path that the constructor did not route elsewhere.
     */
    private static final String ILESSON_URL = "http://d.edu-scan.example/s";
    private static final String ZH_SERVLET = "http://d.edu-scan.example/s/s";// 语文
    private Context cx;
    private String content;

    private static final String ARGS_ID = "id";
    private static final String ARGS_KEY = "k";
    private static final String ARGS_CHAPTER = "cp";
    private static final String ARGS_TYPE = "tp";

    /** 默认URL */
    private static final String DEFAULT_SERVLET = "http://d.edu-scan.example/s/d";
    /** 数学URL */
    private static final String MATHS_SERVLET = "http://d.edu-scan.example/s/m";
    /** 英语URL */
    private static final String EN_SERVLET = "http://d.edu-scan.example/s/e";
    /** 公共URL */
    private static final String PUBLIC_SERVLET = "http://d.edu-scan.example/s/p";

    // 语文
    /** 电子课本 */
    public static final String TYPE_ZH_BOOK = "1";
    /** 易错词 */
    public static final String TYPE_ZH_WORD = "2";

    /** 语音精灵 */
    private static final String TYPE_ZH_LISTEN = "3";
    /** 近义词 */
    private static final String TYPE_ZH_SIMILAR = "4";
    /** 图解背诵 */
    private static final String TYPE_ZH_FIGURE = "5";
    /** 名著导读 */
    private static final String TYPE_ZH_ANALYZE = "6";
    /** 多音字 */
    private static final String TYPE_ZH_POLYPHONE = "7";
    /** 无图版课本 */
    public static final String TYPE_ZH_BOOK_NO_IMAGE = "8";

    /** 作业 */
    private static final String TYPE_ZH_ANSWER = "9";
    /** 笔记 */
    private static final String TYPE_ZH_NOTE = "10";
    /** 诗词 */
    private static final String TYPE_ZH_POEM = "11";
    /** 微视频 */
    private static final String TYPE_ZH_VIDEO = "12";
    /** 国学 */
    private static final String TYPE_ZH_GX = "13";
    /** 考试 */
    private static final String TYPE_ZH_TEST = "16";

    /** 作文评价 */
    private static final String TYPE_ZH_EVALUATION = "17";
    /** 文段赏析 */
    private static final String TYPE_ZH_APPRECIATION = "18";
    /** 作文 */
    private static final String TYPE_ZH_ZW = "15";

    /**
     * Set when the download-check service connects and read only inside that callback.
     */
    private IDownloadCheckService myService = null;

    /**
     * content must be non-null, since startsWith is called on it at once. None of the five servlet
     * prefixes is a prefix of another, so at most one branch matches.
     */
    public ScanSucess(Context cx, String content) {
        this.cx = cx;

        // Stored before routing because handler and queryIntArg read this field, the latter later
        // from the service callback.
        this.content = content;

        if (content.startsWith(DEFAULT_SERVLET)) {

            new DefaultHandler(cx, content);

        } else if (content.startsWith(PUBLIC_SERVLET)) {

            // Public links ignore their content, and the comment screen opens with no extras.
            cx.startActivity(new Intent(cx, CommentActivity.class));

        } else if (content.startsWith(ZH_SERVLET)) {

            // Only the two book types try the external service; every other Chinese type is
            // handled locally right away.
            if (TYPE_ZH_BOOK.equals(UrlTool.getValue(content, ARGS_TYPE)) || TYPE_ZH_BOOK_NO_IMAGE.equals(UrlTool.getValue(content, ARGS_TYPE))) {
                try {
                    bindService();
                } catch (Exception e) {
                    // Any exception from binding lands here, including the one thrown when the
                    // system reports the bind failed, so the scan is still handled locally.
                    handler(cx, content);
                    e.printStackTrace();
                }
            } else {
                handler(cx, content);
            }

        } else if (content.startsWith(EN_SERVLET)) {

            new EnHandler(cx, content);

        } else if (content.startsWith(MATHS_SERVLET)) {

            new MathsHandler(cx, content);

        } else {

            // Anything else, including non-http text, goes through handler, which decides between
            // the tp screens, a web view and the text screen.
            handler(cx, content);
        }
    }

    /**
     * 取链接中的整数参数，取不到时返回-1
     *
     * @param arg
     * @return
     */
    private int queryIntArg(String arg) {

        // Reads from the stored content, not from a passed link.
        String arg_value = UrlTool.getValue(content, arg);

        // Stays -1 when the lookup gives null or the value is not a decimal int. For example, cp=3
        // gives 3, while cp=x gives -1.
        int i = -1;

        if (arg_value != null) {
            try {
                i = Integer.parseInt(arg_value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return i;
    }

    /**
     * 服务连接：服务打不开时自行处理扫描结果，之后解除绑定
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The three ints below are read from the stored content at this point, not at bind
            // time.
            myService = IDownloadCheckService.Stub.asInterface(service);
            boolean state = false;
            try {
                // Asks the service to open the book by id, chapter and type, each -1 when missing.
                // For tp=8&id=5&cp=2 the call is tryOpen(5, 2, 8).
                state = myService.tryOpen(queryIntArg(ARGS_ID), queryIntArg(ARGS_CHAPTER), queryIntArg(ARGS_TYPE));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A false result makes the app open the link itself, whether the service returned it
            // or it was left in place after a RemoteException.
            if (!state) {
                handler(cx, content);
            }
            // Unbinding right after the single request ends the connection, so it serves one
            // request per scan.
            cx.unbindService(serviceConnection);
        }
    };

    /**
     * 绑定服务
     *
     * @throws Exception 绑定失败时
     */
    private void bindService() throws Exception {
        // The intent is limited to one package and action. A false result from bindService is
        // turned into an exception so the constructor's catch performs the fallback.
        Intent intent = new Intent();
        intent.setPackage("cm.nate.ilesson");
        intent.setAction("cm.nate.ilesson.aidl.IDownloadCheckService");
        boolean state = cx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!state) {
            throw new Exception();
        }
    }

    /***
     * 处理扫一扫返回结果
     *
     * @param cx
     * @param url
     */
    private void handler(Context cx, String url) {

        // Links under the shared base are picked by tp. Other http links, which includes https, go
        // to the web view, and any other string is treated as plain text.
        if (url.startsWith(ILESSON_URL)) {

            // Each test re-reads tp. A tp with no branch here, or no tp at all, ends in the web
            // view.
            if (TYPE_ZH_BOOK.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startChinese(cx, url);

            } else if (TYPE_ZH_BOOK_NO_IMAGE.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startChineseNoImage(cx, url);

            } else if (TYPE_ZH_WORD.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startWord(cx, url);

            } else if (TYPE_ZH_LISTEN.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhListen(cx, url);

            } else if (TYPE_ZH_SIMILAR.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhSimilar(cx, url);

            } else if (TYPE_ZH_FIGURE.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhFigure(cx, url);

            } else if (TYPE_ZH_ANALYZE.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhAnalyze(cx, url);

            } else if (TYPE_ZH_POLYPHONE.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhPolyphone(cx, url);

            } else if (TYPE_ZH_ANSWER.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhAnswer(cx, url);

            } else if (TYPE_ZH_NOTE.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startZhNote(cx, url);

            } else if (TYPE_ZH_POEM.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startPoem(cx, url);

            } else if (TYPE_ZH_VIDEO.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startVideo(cx, url);

            } else if (TYPE_ZH_GX.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startGuoXue(cx, url);

            } else if (TYPE_ZH_TEST.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startTest(cx, url);

            } else if (TYPE_ZH_EVALUATION.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startEvaluation(cx, url);

            } else if (TYPE_ZH_APPRECIATION.equals(UrlTool.getValue(url, ARGS_TYPE))) {

                startAppreciation(cx, url);

            } else {
                // 用网页打开
                startWebView(cx, url);
            }

        } else if (url.startsWith("http")) {

            // 用网页打开
            startWebView(cx, url);

        } else {
            /*
             * 文本内容
			 */
            startContent(cx, url);

        }
    }

    /**
     * 启动电子课本
     *
     * @param cx
     * @param url
     */
    public void startChinese(Context cx, String url) {
        // Reached for tp=1, either directly or after the download-check service declined or could
        // not be bound.
        Intent intent = new Intent(cx, Chinese.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 启动无图版的电子课本
     *
     * @param cx
     * @param url
     */
    public void startChineseNoImage(Context cx, String url) {
        Intent intent = new Intent(cx, ChinesePlayerStudy.class);
        // The player receives the link rewritten as a type 1 book, with every literal tp=8
        // replaced, so ?id=4&tp=8 becomes ?id=4&tp=1.
        intent.putExtra("url", url.replace("tp=8", "tp=1"));
        cx.startActivity(intent);
    }

    /**
     * 启动易错词
     *
     * @param cx
     * @param url
     */
    public void startWord(Context cx, String url) {
        Intent intent = new Intent(cx, Word.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 语音精灵
     *
     * @param cx
     * @param url
     */
    public void startZhListen(Context cx, String url) {
        Intent intent = new Intent(cx, Listen.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 近义词
     *
     * @param cx
     * @param url
     */
    public void startZhSimilar(Context cx, String url) {
        Intent intent = new Intent(cx, Similar.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 名著导读
     *
     * @param cx
     * @param url
     */
    public void startZhAnalyze(Context cx, String url) {
        Intent intent = new Intent(cx, AnalyzeMain.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 多音字
     *
     * @param cx
     * @param url
     */
    public void startZhPolyphone(Context cx, String url) {
        Intent intent = new Intent(cx, PolyphoneMain.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 图解课文
     *
     * @param cx
     * @param url
     */
    public void startZhFigure(Context cx, String url) {
        Intent intent = new Intent(cx, FigureMain.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 作业
     *
     * @param cx
     * @param url
     */
    public void startZhAnswer(Context cx, String url) {
        Intent intent = new Intent(cx, QuestionActivity.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 笔记
     *
     * @param cx
     * @param url
     */
    public void startZhNote(Context cx, String url) {
        Intent intent = new Intent(cx, NoteActivity.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 国学
     *
     * @param cx
     * @param url
     */
    public void startGuoXue(Context cx, String url) {
        Intent intent = new Intent(cx, PoetryActivity.class);
        int id;
        try {
            // Integer.parseInt throws NumberFormatException for both a missing and a non-numeric
            // id, so either case sends -1. This screen gets only the id, not the link.
            id = Integer.parseInt(UrlTool.getValue(url, ARGS_ID));
        } catch (NumberFormatException e) {
            id = -1;
            e.printStackTrace();
        }
        intent.putExtra("id", id);
        cx.startActivity(intent);
    }

    /**
     * 用网页打开
     *
     * @param cx
     * @param url
     */
    public void startWebView(Context cx, String url) {
        Intent intent = new Intent(cx, MyWebView.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 诗词
     *
     * @param cx
     * @param url
     */
    public void startPoem(Context cx, String url) {
        Intent intent = new Intent(cx, PoemActivity.class);

        // Unlike startGuoXue, both the link and the parsed id, or -1, are passed.
        intent.putExtra("url", url);

        int id;

        try {
            id = Integer.parseInt(UrlTool.getValue(url, ARGS_ID));
        } catch (NumberFormatException e) {
            id = -1;
            e.printStackTrace();
        }

        intent.putExtra("id", id);

        cx.startActivity(intent);
    }

    /**
     * 微视频
     *
     * @param cx
     * @param url
     */
    public void startVideo(Context cx, String url) {
        String value = UrlTool.getValue(url, ARGS_KEY);

        Intent intent = new Intent(cx, MicroVideoActivity.class);

        // Builds a new address from a fixed host prefix and the raw k value instead of passing the
        // scanned link, and sets the has_excise flag for the player.
        intent.putExtra("url", "http://d.edu-scan.example" + value);
        intent.putExtra("has_excise", true);

        cx.startActivity(intent);
    }

    /**
     * 考试训练
     *
     * @param cx
     * @param url
     */
    public void startTest(Context cx, String url) {
        Intent intent = new Intent(cx, VideoTrain.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 直接显示内容
     *
     * @param cx
     * @param content
     */
    public void startContent(Context cx, String content) {
        Intent intent = new Intent(cx, ContentShow.class);
        // Scanned text that is not a link is shown as it is, under the app name as title.
        intent.putExtra("title", cx.getResources().getString(R.string.app_name));
        intent.putExtra("content", content);
        cx.startActivity(intent);
    }

    /**
     * 作文评价
     *
     * @param cx
     * @param url
     */
    public void startEvaluation(Context cx, String url) {
        // Type 17 opens this reader screen with the unchanged scanned link.
        Intent intent = new Intent(cx, ZHReader.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * 文段赏析
     *
     * @param cx
     * @param url
     */
    public void startAppreciation(Context cx, String url) {
        Intent intent = new Intent(cx, Appreciation.class);
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

}
