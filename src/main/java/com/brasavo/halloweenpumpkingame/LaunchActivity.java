package com.brasavo.halloweenpumpkingame;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Launch screen that waits for the save data and all sounds, then starts MainActivity.
 */
public class LaunchActivity extends AppCompatActivity {

    //These are the data objects passed back to the Activity.
    static LaunchDataClass LaunchData; //Our game data.

    private Context context;

    //This checks to see if the data items are loaded before proceeding.
    private boolean DataLoaded = false; //Checks the Data load.
    private boolean SoundLoaded = false; //Checks the Sound load.
    private int SoundsReported = 0; //Counts the sounds that finished loading.
    private boolean LaunchStarted = false; //This checks that the load check is started only once.

    //This check is repeated until everything is loaded.
    private final Handler LoadHandler = new Handler();
    /**
     * Posts itself again to the main thread until both flags are true. Other messages can still
     * run between the checks.
     */
    private final Runnable LoadRunnable = new Runnable() {
        @Override
        public void run() {

            //Do Data Load.
            if(!DataLoaded){
                // Checks the load through LaunchData.SaveData.Data, which must be non-null before
                // the game can start.
                if(LaunchData.SaveData != null) {
                    if (LaunchData.SaveData.Data != null) {
                        DataLoaded = true;
                    }
                }
            }

            //Process checks.
            if(DataLoaded && SoundLoaded){
                //We are ready to start the Main Game Instance.
                All_Loaded();
            }
            else{
                //So go back and test again.
                LoadHandler.post(LoadRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //Do your first call of ads quickly so they are ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                //do nothing here.
            }
        });

        // Must come after context is set, because the constructor loads sounds and save data with
        // it.
        LaunchData = new LaunchDataClass();

        //This forces the SoundPool monitor to ensure that the playability of the game can start.
        LaunchData.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Each load reports once, loaded or failed, in whatever order the loads finish. The
                // report that brings the count to the array length (9) is the last load.
                if (++SoundsReported >= LaunchData.SoundEffects.length) { //The last sound has loaded.
                    LaunchData.soundPool.setOnLoadCompleteListener(null); //Set the listener to null.
                    SoundLoaded = true;
                }
            }
        });

        Do_Launch();
    }

    @Override
    public void onWindowFocusChanged(boolean HasFocus){
        super.onWindowFocusChanged(HasFocus);
        // Re-applied on every focus gain, because the system bars can come back when focus
        // changes.
        if(HasFocus){
            //Make sure we stay full screen.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    //The launch starts checking that the data and sounds are loaded.
    private void Do_Launch(){
        // LaunchStarted makes sure the polling loop is started only once.
        if(!LaunchStarted){
            LaunchStarted = true;
            LoadHandler.post(LoadRunnable);
        }
    }

    //This occurs when all the initial launch activities are completed.
    private void All_Loaded(){
        //Move onto the main activity.
        startActivity(new Intent(this,MainActivity.class));

        //Finish off this activity if you don't want it to return.
        finish();
    }

    class LaunchDataClass {

        final int[] SoundEffects; //This holds the sound effects.
        final SaveDataClass SaveData; //This holds our save data.
        final SoundPool soundPool; //This is accessed here also.
        LaunchDataClass() {
            // The size must match the nine load calls below. A tenth call would throw
            // ArrayIndexOutOfBoundsException.
            SoundEffects = new int[9]; //Contains the ID to the loaded sound.
            SaveData = new SaveDataClass(context); //Load the current saved data.

            //For SoundPool, we use an AudioAttributes object with the SoundPool builder.
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

            //We need to pass our AudioAttributes into new SoundPool.Builder().
            soundPool = new SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(2).build();

            //Now we will load all our sounds!
            int SoundLoop = 0;
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_cloud_tap, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_cloud_caught, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_cloud_missed, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_bonus_caught, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_level_up, 2); //Higher priority of this sound is used.
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_game_complete, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_game_over, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_button, 1);
            SoundEffects[SoundLoop++] = soundPool.load(context, R.raw.sound_alert, 1);
        }
    }
}
