/*
 * Runs one round: shows the level title for three seconds, then hands the layout to a Puncher with
 * the speed, duration, target chance, level, sound and vibration values from the launching intent.
 * The round ends through the overridden finish, which Puncher calls when time or lives run out;
 * with a nonzero score the first call only shows the result panel, and the OK button's second call
 * returns to IndexActivity with the round score and whether to level up. Pausing or going back
 * ends the activity without returning a result.
 */
package com.obberio.miningman;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private TextView mLevelView,mResultScore;
    private Puncher mPuncher;
    private CountDownTimer mTitleLevel;
    private RelativeLayout mLayResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RelativeLayout mMainLayout = (RelativeLayout)findViewById(R.id.activity_main);
        mLevelView= (TextView) findViewById(R.id.textViewLevel);
        mLayResult= (RelativeLayout)findViewById(R.id.LayResult);
        mResultScore= (TextView)findViewById(R.id.textViewResultScore);
        mLevelView.setShadowLayer(3,1,1, Color.BLACK);
        mLevelView.setTextColor(Color.WHITE);
        mResultScore.setShadowLayer(3,1,1, Color.BLACK);
        mResultScore.setTextColor(Color.WHITE);

        // nextInt(3)+1 yields 1 to 3, picking one of three backgrounds at random.
        switch (new Random().nextInt(3)+1){
            case 1:{
                mMainLayout.setBackgroundResource(R.drawable.back1);
                break;
            }case 2:{
                mMainLayout.setBackgroundResource(R.drawable.back2);
                break;
            }case 3:{
                mMainLayout.setBackgroundResource(R.drawable.back3);
                break;
            }
        }
        // These extras come from IndexActivity.StartGame, and every one of them is read here.
        final int mSpeed=getIntent().getExtras().getInt("speed");
        final int mTime=getIntent().getExtras().getInt("time");
        final int mRandom=getIntent().getExtras().getInt("random");
        final int mLevel=getIntent().getExtras().getInt("level");
        final boolean mSoundOn = getIntent().getExtras().getBoolean("sound");
        final boolean mVibroOn = getIntent().getExtras().getBoolean("vibro");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Screen width and height in pixels bound where Puncher places its target.
        mPuncher = new Puncher(mMainLayout,this,metrics.widthPixels,metrics.heightPixels,mSoundOn,mVibroOn,mLevel);

        // A 3000 ms timer with 1000 ms ticks keeps the level title up; play starts only when it
        // finishes.
        mTitleLevel = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mLevelView.setText(getString(R.string.level)+" "+mLevel);
            }
            @Override
            public void onFinish() {
                mLevelView.setVisibility(View.INVISIBLE);
                mPuncher.StartPuncher(mTime,mSpeed,mRandom);
            }
        }.start();
    }

    @Override
    public void finish() {
        // First stage: the result panel is still hidden and the round scored; a zero score skips
        // the panel and returns to the menu at once.
        if(mLayResult.getVisibility()==View.INVISIBLE && mPuncher.GetTempScore()!=0) {
            SharedPreferences mMemory = getSharedPreferences("mem", MODE_PRIVATE);

            // The puncher's seconds counter standing at exactly 0 is taken to mean the clock ran
            // out rather than the lives, which shows the level-up text.
            if (mPuncher.mTotalTime == 0) {
                mResultScore.setTextColor(ContextCompat.getColor(this, R.color.goodround));
                mResultScore.setText(Html.fromHtml(getResources().getString(R.string.levelup)
                        +"<br><font color='#ffffff'>"
                        +getResources().getString(R.string.score)
                        +(mMemory.getInt("MainScore",0)+mPuncher.GetTempScore())+"</font>"));
            } else {

                mResultScore.setTextColor(ContextCompat.getColor(this, R.color.badround));
                mResultScore.setText(Html.fromHtml(getResources().getString(R.string.leveldown)
                        +"<br><font color='#ffffff'>"
                        +getResources().getString(R.string.score)
                        +(mMemory.getInt("MainScore",0)+mPuncher.GetTempScore())+"</font>"));
            }
            mPuncher.StopAll();
            mLayResult.setVisibility(View.VISIBLE);
        }
        else {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.putExtra("tempScore",mPuncher.GetTempScore());

            // nextlevel is true only for a clock-run-out round with a nonzero score, matching the
            // level-up text shown in the panel.
            if(mPuncher.mTotalTime==0 && mPuncher.GetTempScore()!=0){
                intent.putExtra("nextlevel",true);
            }
            else{
                intent.putExtra("nextlevel",false);
            }
            startActivity(intent);
            mPuncher.StopAll();
            mTitleLevel.cancel();
            // The base finish ends the activity; calling finish() here would enter this override
            // again.
            super.finish();
        }
    }

    public void clickOk(View view) {
        finish();
    }

    @Override
    public void onPause(){
        // Leaving the screen stops sound and timers and calls the base finish directly, so
        // IndexActivity is not started and the round's score is never added to the total.
        mPuncher.StopAll();
        mTitleLevel.cancel();
        super.finish();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Same as onPause: the round is dropped without returning to IndexActivity.
        mPuncher.StopAll();
        mTitleLevel.cancel();
        super.finish();
        super.onBackPressed();
    }
}
