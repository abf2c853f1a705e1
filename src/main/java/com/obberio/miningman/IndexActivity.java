/*
 * Main menu that folds a finished round's score into the stored total, keeps the sound, vibration
 * and level settings, and launches rounds. Rounds come back here through an intent carrying
 * tempScore and nextlevel; onCreate adds the score, may raise the level and then at once starts
 * the next round, sometimes going through BoardActivity or, at level 1, HelpActivity first.
 * GetLevelTime turns the level into the speed, duration and target-chance extras MainActivity
 * needs, and all lasting state lives in the "mem" preferences.
 */
package com.obberio.miningman;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Random;

public class IndexActivity extends AppCompatActivity {
    private TextView mTextViewScore;
    private CheckBox mCheckSound;
    private CheckBox mCheckVibro;
    private int mTempScore,mMainScore,mLevel,mTime;
    private SharedPreferences mMemory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        mTextViewScore = (TextView) findViewById(R.id.textViewScore);
        mCheckSound = (CheckBox) findViewById(R.id.checkBoxSound);
        mCheckVibro = (CheckBox) findViewById(R.id.checkBoxVibro);

        mMemory = getSharedPreferences("mem",MODE_PRIVATE);
        // A new install starts at level 1, which is the level that routes the first start through
        // the help screen.
        mLevel = mMemory.getInt("mLevel",1);

        // A round can return a negative score, so the stored total is clamped back to 0 before
        // use.
        if(mMemory.getInt("MainScore",0)<0){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putInt("MainScore",0);
            editor.apply();
        }

        if(mMemory.getBoolean("sound",true)){
            mCheckSound.setChecked(true);
        }
        else {
            mCheckSound.setChecked(false);
        }

        if(mMemory.getBoolean("vibro",true)){
            mCheckVibro.setChecked(true);
        }
        else {
            mCheckVibro.setChecked(false);
        }

        // A recreated menu (savedInstanceState set) has already added its round's score.
        if(getIntent().getExtras()!=null && savedInstanceState==null){
            mTempScore = getIntent().getExtras().getInt("tempScore");
            mMainScore = mMemory.getInt("MainScore",0)+ mTempScore;

            SharedPreferences.Editor editor = mMemory.edit();
            editor.putInt("MainScore",mMainScore);

            if(getIntent().getExtras().getBoolean("nextlevel")){
                mLevel++;
                editor.putInt("mLevel",mLevel);
            }

            editor.apply();

            // A zero round score leaves the player in the menu; any other value, even a negative
            // one, goes straight on to another round.
            if(mTempScore!=0){
                // nextInt(4)+1 gives 1 to 4, so with no saved name there is a one-in-four chance
                // of asking for a nickname first.
                int randomIntBoard=new Random().nextInt(4)+1;
                if(mMemory.getString("Name","").equals("") && randomIntBoard==2){
                    Intent intent = new Intent(this, BoardActivity.class);
                    intent.putExtra("firstStart",true);
                    startActivity(intent);
                }
                else{
                    StartGame();
                }
            }
        }
        else{
            mMainScore = mMemory.getInt("MainScore",0);
        }
        // apply() updates the in-memory preferences at once, so this read already shows the new
        // total.
        mTextViewScore.setText(""+mMemory.getInt("MainScore",0));
        SendGet mSendGet=new SendGet(getApplicationContext());
        mSendGet.SendGetStat(mMainScore);
    }

    public void StartGameOnClick(View view) {

        if(mCheckSound.isChecked() == false){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("sound",false);
            editor.apply();
        }
        else {
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("sound",true);
            editor.apply();
        }

        if(mCheckVibro.isChecked() == false){
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("vibro",false);
            editor.apply();
        }
        else {
            SharedPreferences.Editor editor = mMemory.edit();
            editor.putBoolean("vibro",true);
            editor.apply();
        }

        // At level 1 the help screen comes first; its close handler returns here with tempScore 1,
        // which then starts the round.
        if(mLevel ==1 ){
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("firstStart",true);
            startActivity(intent);
        }
        else{
            StartGame();
        }
    }

    private void StartGame() {
        // The menu closes itself before launching the round; MainActivity later creates a fresh
        // menu carrying the result.
        finish();
        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("speed",GetLevelTime(mLevel,"speed"));
        intent.putExtra("time",GetLevelTime(mLevel,"time"));
        intent.putExtra("random",GetLevelTime(mLevel,"random"));
        intent.putExtra("level",mLevel);

        if(mCheckSound.isChecked()){
            intent.putExtra("sound",true);
        }
        else {
            intent.putExtra("sound",false);
        }

        if(mCheckVibro.isChecked()){
            intent.putExtra("vibro",true);
        }
        else {
            intent.putExtra("vibro",false);
        }
        startActivity(intent);
    }

    /**
     * Returns one per-level setting chosen by what and also overwrites the mTime field. Time is
     * 11000 ms, or 3000 above level 15, or -15000 above level 20, plus 1000 per level: level 15
     * gives 26000, level 16 gives 19000, level 21 gives 6000. Random is 85 minus the level, e.g.
     * 75 at level 10. An unknown key returns 0.
     */
    private int GetLevelTime(int level,String what) {
        int mSpeed=1500,mRandom=85,TimeForSpeed=0;
        mTime=11000;
        if(level>15){
            mTime=3000;
        }
        if(level>20){
            mTime=-15000;
        }
        if(what.equals("speed")){
            if(level>=28){
                // From level 28 the tick interval drops 1 ms per level from 240 ms: level 30 gives
                // 238 ms; below 28 it is 1500-45*level, e.g. level 10 gives 1050 ms.
                TimeForSpeed=240-(level-28);
            }
            else {
                TimeForSpeed=mSpeed-45*level;
            }
            return TimeForSpeed;
        }
        if(what.equals("time")){
            return mTime+1000*level;
        }
        if(what.equals("random")){
            return mRandom-level;
        }
        return TimeForSpeed;
    }

    public void OpenBoardOnClick(View view) {
        Intent intent = new Intent(this, BoardActivity.class);
        startActivity(intent);
    }

    public void OpenHelp(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }
}
