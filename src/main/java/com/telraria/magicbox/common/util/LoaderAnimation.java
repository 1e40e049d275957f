/*
 * A borderless dialog with a transparent theme that plays the "preloader.json" Lottie animation on
 * a loop, with an optional message under it. onCreate sets the layout, then init finds the views,
 * then startLoader loads and starts the animation and fills in the message. updateText changes the
 * message later, and only works once the dialog has been created, because textMessage is null
 * until init runs.
 */
package com.telraria.magicbox.common.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderAnimation extends Dialog implements Animation.AnimationListener {

    public Dialog dialog;
    public String message;
    public TextView textMessage;
    private LottieAnimationView animationView;
    public boolean cancelable;
    public Context mContext;

    public LoaderAnimation(Context context, String text) {
        super(context, R.style.Theme_Transparent);
        message = text;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loader_layout);
        init();
        startLoader();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void init() {
        textMessage = (TextView) findViewById(R.id.textViewLoader);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // Draws the animation at half its natural size.
        animationView.setScale(0.5f);
    }

    public void startLoader() {
        String json = "";
        try {
            // Reads the asset through the application context, not the context the dialog was
            // built with.
            InputStream is = MagicBoxApp.appContext.getAssets().open("preloader.json");

            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The asset bytes are decoded as UTF-8 before being parsed as JSON.
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        animationView.setAnimation(jsonObject);
        animationView.loop(true);
        animationView.playAnimation();


        // When the message is empty, the text view is left with the visibility it has in the
        // layout.
        if (!AppUtil.isStringEmpty(message)) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(message);
        }
    }

    public void updateText(String str) {
        textMessage.setText(str);
    }
}
