/*
 * An ImageView built in code fills the screen, and Glide loads the URL into it asynchronously.
 * Glide keeps the pending load as the view's tag, which is how tests see that a load started.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the image whose URL comes in the "image" extra.
 */
public class PosterActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView poster = new ImageView(this);
        setContentView(poster);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(poster);
    }
}
