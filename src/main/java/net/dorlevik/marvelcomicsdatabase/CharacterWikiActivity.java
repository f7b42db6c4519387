/*
 * A WebView built in code is the whole content view, with no layout resource; the address comes
 * from the intent, which both the character list and ComicInfoActivity send.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

/**
 * Opens the page whose address comes in the "wiki" extra.
 */
public class CharacterWikiActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("wiki"));
    }
}
