/*
 * Builds its whole screen in code during onCreate: a RecyclerView of parsed books under a header,
 * then the banner AdView, then a TextView that logs each listener event. It starts an AdServer
 * from ADS before creating the banner and points RemoteConstants.serverBase at it; onDestroy tears
 * down the banner and then the server.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dzbook.database.bean.BookListByTypeResBeanInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import ad.util.RemoteConstants;
import adserver.AdServer;
import app.ui.adapter.BookListAdapter;
import app.ui.adapter.HeaderFooterAdapter;
import com.fenvezo.union.AdListener;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;

/**
 * The library's example: a book list with a header, and a banner ad whose events show below it.
 * The banner's requests go to the stand-in ad server, started here with the example's ads.
 */
public class ExampleActivity extends Activity {

    /**
     * Each introduction carries JSON escapes, so the parsed text holds real newline, tab and space
     * characters around the words.
     */
    static final String BOOKS = "["
            + "{\"bookName\":\"山海经\",\"author\":\"佚名\",\"introduction\":\"上古奇书,\\n  记山川异兽。\"},"
            + "{\"bookName\":\"西游记\",\"author\":\"吴承恩\",\"introduction\":\"师徒四人\\t西天取经。\"},"
            + "{\"bookName\":\"聊斋志异\",\"author\":\"蒲松龄\",\"introduction\":\"  狐鬼花妖的故事。  \"}]";
    /**
     * Keyed by the same slot id that the banner AdView below is created with.
     */
    static final String ADS = "{\"slots\":{\"example-banner\":{\"success\":true,\"ads\":["
            + "{\"type\":1,\"html_snippet\":\"<a href='{server}/land'>新书上架</a>\"}]}}}";

    private AdServer adServer;
    private AdView banner;
    TextView adEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        BookListAdapter books = new BookListAdapter(this);
        books.setItems(parseBooks(BOOKS), true);
        HeaderFooterAdapter<BookListAdapter> adapter = new HeaderFooterAdapter<>(this, books);
        TextView header = new TextView(this);
        header.setText("书城推荐");
        adapter.addHeader(header);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the height the banner and the event line
        // leave over.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // A failed start is only logged: the banner is still created, and serverBase keeps
        // whatever value it had.
        try {
            adServer = AdServer.start(ADS, null);
            RemoteConstants.serverBase = adServer.baseUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adEvents = new TextView(this);
        adEvents.setText("广告:");
        banner = new AdView(this, AdSize.Banner, "example-banner");
        banner.setListener(new AdListener() {
            public void onAdReady() { event("onAdReady"); }
            public void onAdFailed(String error) { event("onAdFailed " + error); }
            public void onAdShow() { event("onAdShow"); }
            public void onAdClick(String url) { event("onAdClick " + url); }
            public void onAdDismissed() { event("onAdDismissed"); }
            public void onAdSwitch() { event("onAdSwitch"); }
            public void onAdExposure() { event("onAdExposure"); }
        });
        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(banner);
        root.addView(adEvents);
        setContentView(root);
    }

    /**
     * Listener callbacks may arrive off the main thread, so the append is posted with
     * runOnUiThread; names pile up after the label, separated by spaces.
     */
    private void event(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adEvents.append(" " + name);
            }
        });
    }

    @Override
    protected void onDestroy() {
        banner.destroy();
        // adServer stays null when AdServer.start threw, so only a started server is stopped.
        if (adServer != null) {
            adServer.stop();
        }
        super.onDestroy();
    }

    /**
     * A malformed entry ends parsing there, and the books parsed before it are still returned;
     * input that is not a JSON array gives an empty list.
     */
    static List<BookListByTypeResBeanInfo.BookListByTypeResBean> parseBooks(String json) {
        List<BookListByTypeResBeanInfo.BookListByTypeResBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(new BookListByTypeResBeanInfo.BookListByTypeResBean().parseJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
