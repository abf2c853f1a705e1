/*
 * Drives a round's play inside the activity's layout: on every speed tick it places one of three
 * targets at a random spot, scores taps on it, tracks lives and counts down the seconds shown. The
 * constructor builds the score, timer, lives and red flash views and starts looping music once all
 * three sounds load; StartPuncher starts the two countdowns. ChangeXY, CountLive and the touch
 * listener share mMode, mTempLive and RealTimeScore. When time or lives run out the hosting
 * activity's finish is called, after which GetTempScore holds the score, and StopAll ends sound
 * and timers.
 */
package com.obberio.miningman;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class Puncher {
    private Context context;
    private ImageView mButton,mLive;
    private TextView mTextScore,mTextResult,mTextTimer;
    private RelativeLayout mLay,mFlashLay;
    /**
     * Running score as a double; it only changes by whole multiples of the level, so the later int
     * cast is exact.
     */
    private double RealTimeScore = 0d;
    private int tempmode;
    /**
     * Whole seconds left, set by StartPuncher and decremented once per second; MainActivity reads
     * it to tell a clock run-out from a loss of lives.
     */
    public long mTotalTime;
    private CountDownTimer mChangeTimer, mChangePuncher;
    /**
     * mTempLive is the lives counter starting at 3, mMode the kind of target on screen, and
     * mCountSound the number of finished sound loads.
     */
    private int TempScore = 0, mX, mY, mMode, mSoundIdMusic,mSoundIdShot,mSoundIdMiss,mCountSound=0,mTempLive=3,mLevel;
    private SoundPool mSoundPool;
    private boolean mSoundModeOn,mVibroModeOn;
    private final Random random = new Random();
    private Vibrator mVibrator;

    public Puncher(RelativeLayout lay, Context context, int width, int height, boolean soundmode, boolean vibromode,int level){
        this.context = context;
        mLevel=level;
        mSoundModeOn=soundmode;
        mVibroModeOn=vibromode;
        // The target's top-left corner is later drawn from [0, width-200) and [0, height-200).
        mX=width-200;
        mY=height-200;
        mLay=lay;

        mButton = new ImageView(context);
        mLive = new ImageView(context);
        RelativeLayout.LayoutParams paramsmLive = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLive.setLayoutParams(paramsmLive);
        mVibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        mTextScore = new TextView(context);
        RelativeLayout.LayoutParams paramsmTextScore = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTextScore.setLayoutParams(paramsmTextScore);
        mTextScore.setText("0");
        mTextScore.setTextSize(30);
        mTextScore.setShadowLayer(3,1,1, Color.BLACK);
        mTextScore.setTextColor(Color.WHITE);
        mTextScore.setBackgroundColor(Color.parseColor("#4D000000"));
        mLay.addView(mTextScore);

        mFlashLay = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsmFlashLay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mFlashLay.setLayoutParams(paramsmFlashLay);
        mFlashLay.setBackgroundColor(Color.parseColor("#4Dff0000"));

        mTextTimer = new TextView(context);
        RelativeLayout.LayoutParams paramsmTextTimer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsmTextTimer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTextTimer.setLayoutParams(paramsmTextTimer);
        mTextTimer.setTextSize(30);
        mTextTimer.setShadowLayer(3,1,1, Color.BLACK);
        mTextTimer.setTextColor(Color.WHITE);
        mLay.addView(mTextTimer);

        // The sound pool exists only with sound on, and each use of it checks the same flag.
        if(soundmode) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            mSoundIdMusic = mSoundPool.load(context, R.raw.music, 1);
            mSoundIdShot = mSoundPool.load(context, R.raw.shot1, 1);
            mSoundIdMiss = mSoundPool.load(context, R.raw.badshot, 1);

            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                    // A completion arrives for each loaded sample; after the third the music plays
                    // with loop -1, repeating until stopped.
                    mCountSound++;
                    if (mCountSound == 3) {
                        mSoundPool.play(mSoundIdMusic, 1, 1, 0, -1, 1);
                    }
                }
            });
        }

        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Mode 0 adds the level and mode 2 five times the level, and both give back the
                // life charged when the target appeared; mode 1 subtracts five times the level,
                // costs a life and turns on the red flash. At level 4 these are +4, +20 and -20.
                switch (mMode){
                    case 0:{
                        RealTimeScore = RealTimeScore +1*mLevel;
                        if(mSoundModeOn) {
                            mSoundPool.play(mSoundIdShot, 1, 1, 1, 0, 1);
                        }
                        if(mVibroModeOn) {
                            mVibrator.vibrate(100);
                        }
                        mTempLive++;
                        break;
                    }case 1:{
                        RealTimeScore = RealTimeScore - 5*mLevel;
                        if(mSoundModeOn) {
                            mSoundPool.play(mSoundIdMiss, 1, 1, 1, 0, 1);
                        }
                        if(mVibroModeOn) {
                            mVibrator.vibrate(300);
                        }
                        mTempLive--;
                        Flash(true);
                        break;
                    }case 2:{
                        RealTimeScore = RealTimeScore + 5*mLevel;
                        if(mSoundModeOn) {
                            mSoundPool.play(mSoundIdShot, 1, 1, 1, 0, 1);
                        }
                        if(mVibroModeOn) {
                            mVibrator.vibrate(100);
                        }
                        mTempLive++;
                        break;
                    }
                }

                NumberFormat nf = new DecimalFormat("#");
                mTextScore.setText(nf.format(RealTimeScore));
                // Hiding the target after a tap stops it taking taps until the next tick shows it
                // again.
                if (mButton.getVisibility() == View.VISIBLE) {
                    mButton.setVisibility(View.INVISIBLE);
                }
            return false; }});
    }
    public void StartPuncher(long TotalTimer, long SpeedTimer, final int RandomPercent) {
        mLive.setImageResource(R.drawable.live3);
        mLay.addView(mLive);
        // E.g. RandomPercent 75 gives 0.75, so on average three ticks in four show the mode 0
        // target.
        final double randomDouble = RandomPercent*0.01;
        mTotalTime=TotalTimer/1000;
        mChangePuncher = new CountDownTimer(TotalTimer, SpeedTimer) {
            boolean random;
            public void onTick(long millisUntilFinished) {
                if (Math.random() < randomDouble) {
                    random = true;
                } else {
                    random = false;
                }
                if (random) {
                    tempmode =0;
                } else {
                    // Math.random()*2+1 lies in [1, 3), so the cast gives mode 1 or 2 with equal
                    // chance.
                    tempmode = (int)(Math.random()*2.0 + 1.0);
                }
                ChangeXY(tempmode);
            }
            // Runs when the round time elapses and also directly from CountLive when lives reach
            // 0.
            public void onFinish() {
                if(mButton.getParent()!= null) {
                    mLay.removeView(mButton);
                }
                if(mLive.getParent()!= null) {
                    mLay.removeView(mLive);
                }

                    // The score is published only here, so GetTempScore returns 0 until the round
                    // ends.
                    TempScore=(int)RealTimeScore;
                    mLay.removeView(mTextScore);
                    mLay.removeView(mTextTimer);
                    ((Activity) context).finish();
            }
        }.start();

        // Runs one second longer than the play timer and lowers the seconds counter on each 1000
        // ms tick.
        mChangeTimer = new CountDownTimer(TotalTimer+1000, 1000) {
            public void onTick(long millisUntilFinished) {

                    mTotalTime--;
                    mTextTimer.setText("" + mTotalTime);
            }
            public void onFinish() { }
        }.start();
    }

    /**
     * Each tick clears any red flash, swaps the target image for the new mode, charges lives and
     * moves the target to a random spot.
     */
    private void ChangeXY(int mode) {
        Flash(false);
        if(mButton.getParent()!= null){
            mLay.removeView(mButton);
        }

        switch (mode) {
            case 0: {
                mButton.setImageResource(R.drawable.hunter);
                mMode=0;
                // Targets worth tapping cost a life as they appear and the tap gives it back, so
                // each one left untapped loses a life; the duck costs nothing unless tapped.
                CountLive(1);
                break;
            }
            case 1: {
                mButton.setImageResource(R.drawable.duck);
                mMode=1;
                CountLive(0);
                break;
            }
            case 2: {
                mButton.setImageResource(R.drawable.dog);
                mMode=2;
                CountLive(1);
                break;
            }
        }
        if (mButton.getVisibility() == View.INVISIBLE) {
            mButton.setVisibility(View.VISIBLE);
        }
        mButton.setX(random.nextInt(mX));
        mButton.setY(random.nextInt(mY));

        // After CountLive ends the round at 0 lives, a mode 0 or 2 target drops the counter to -1
        // and is not placed.
        if(mTempLive!=-1) {
        mLay.addView(mButton);
        }
    }

    public int GetTempScore(){
        return TempScore;
    }
    public void StopAll() {
        // Exceptions, such as the null timers when this runs before StartPuncher, are caught and
        // printed.
        try{
        StopSound();
        mChangePuncher.cancel();
        mChangeTimer.cancel();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void StopSound (){
        if(mSoundModeOn) {
            mSoundPool.release();
        }
    }

    public void CountLive(int count){
        // Zero lives ends the round at once through the play timer's onFinish, which calls the
        // activity's finish.
        if(mTempLive==0)
        {
            mChangePuncher.onFinish();
        }
        // Removing and re-adding the lives image moves it to the end of the layout's children so
        // it draws above them; values outside 0 to 3 keep the old image.
        switch (mTempLive){
            case 0:{
                mLive.setImageResource(R.drawable.live0);
                mLay.removeView(mLive);
                mLay.addView(mLive);
                break;
            }case 1:{
                mLive.setImageResource(R.drawable.live1);
                mLay.removeView(mLive);
                mLay.addView(mLive);
                break;
            }case 2:{
                mLive.setImageResource(R.drawable.live2);
                mLay.removeView(mLive);
                mLay.addView(mLive);
                break;
            }case 3:{
                mLive.setImageResource(R.drawable.live3);
                mLay.removeView(mLive);
                mLay.addView(mLive);
                break;
            }
        }
        // The charge is applied after the image is set, so the display shows the lives held before
        // this target.
        mTempLive -= count;
    }

    private void Flash(boolean mode){
        // Adding or removing only when the attachment state differs avoids adding a view that
        // already has a parent, which the layout rejects.
        if(mode==true &&  mFlashLay.getParent()== null){
            mLay.addView(mFlashLay);
        }
        if(mode==false &&  mFlashLay.getParent()!= null){
            mLay.removeView(mFlashLay);
        }
    }
}
