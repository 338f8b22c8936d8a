/*
 * Hosts every game screen as a fragment in one display area and serves as the listener each
 * fragment reports to. onCreate reads the save data, sound pool and sound ids from
 * LaunchActivity.LaunchData, then clears it; if LaunchData is missing, the launch screen is
 * started instead. onCreate also checks the system animator duration scale and sizes the bucket,
 * clouds and drops from the screen width. Screen changes go through Show_Fragment, which replaces
 * the current fragment under a tag name that both onBackPressed and the save data use.
 */
package com.brasavo.halloweenpumpkingame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;

public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener, GameFragment.OnFragmentInteractionListener, LevelUpFragment.OnFragmentInteractionListener, GameOverFragment.OnFragmentInteractionListener,GameCompleteFragment.OnFragmentInteractionListener
{

    private Animation BonusMessage_Animation;
    private View Bonus_MessageContainer;
    private TextView Bonus_Message,Prompt_Title,Prompt_Warning;
    private ImageButton Prompt_Ok,Prompt_No;
    private int BucketWidth,BucketHeight,CloudWidth,CloudHeight,DropSize,DropLeft,DropRight;
    private int[] SoundEffects;
    private MediaPlayer mediaPlayer;
    private FragmentManager fragmentManager;
    private AlertDialog PromptDialog;
    private SoundPool soundPool;
    private final Context MainContext = this;
    /**
     * Holds a speed for each level index from 0 to 99; filled in onCreate and passed to every
     * GameFragment.
     */
    private final long[] BucketSpeeds = new long[100];
    /**
     * Static so that fragments can read it and save through MainActivity.SaveData; it is set from
     * the launch data in onCreate and set to null on destroy or exit.
     */
    static SaveDataClass SaveData;
    /**
     * Either -1, meaning no compensation is needed, or the system animator duration scale found in
     * onCreate; passed to the level-up, game and game-complete fragments.
     */
    private float AnimationScale;
    /**
     * Built once in onCreate and reused by every LevelUpFragment and GameOverFragment.
     */
    static AdRequest LevelUpAd;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // A recreated or restored activity finds LaunchData gone, so the launch screen loads it
        // again and then returns to the saved screen.
        if (LaunchActivity.LaunchData == null)
        {
            startActivity (new Intent (MainContext, LaunchActivity.class));
            finish ();
            return;
        }
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView (R.layout.activity_main);




        //Checks Animation Setting
        AnimationScale = -1F;
        // Reads 0.0 if the setting is absent.
        float AnimationCheck = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0.0f);
        // For any scale other than 1, setDurationScale is looked up by reflection and called to
        // force a scale of 1. If that throws, a warning is shown and the system scale is kept so
        // fragments can divide their durations by it. That scale is kept unless animations are off
        // (0), in which case AnimationScale stays -1, as it also does when the call succeeds.
        if (AnimationCheck != 1.0f)
        {
            try
            {
                // setDurationScale is static, so it is invoked with a null receiver.
                ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1.0f);
            }
            catch(Throwable x)
            {
                Toast.makeText(MainContext, R.string.animation_warning, Toast.LENGTH_LONG).show();
                if(AnimationCheck != 0.0f)
                {
                    AnimationScale = AnimationCheck;
                }
            }
        }

        //AD REQUEST
        LevelUpAd = new AdRequest.Builder().build();

        //GET SAVED DATA
        SaveData = LaunchActivity.LaunchData.SaveData;

        //CREATE DIALOGS
        Create_Dialogs();

        //Get SoundEffects from LaunchData
        soundPool = LaunchActivity.LaunchData.soundPool;
        // These are the same pool and ids the launch screen built; this activity releases the pool
        // in onDestroy and in Exit_Game.
        SoundEffects = LaunchActivity.LaunchData.SoundEffects;

        //MediaPlayer
        mediaPlayer = MediaPlayer.create(MainContext, R.raw.sound_background);
        mediaPlayer.setLooping(true);
        // A volume of 0.06 keeps the music well below the effects, which Play_Effect plays at
        // volume 1.
        mediaPlayer.setVolume(0.06F, 0.06F);
        if(SaveData.Data.MusicEnabled)
        {
            Background_Music_Start();
        }


        //FragmentManager
        fragmentManager = getSupportFragmentManager();

        //BONUSMESSAGE
        Bonus_MessageContainer = findViewById(R.id.Bonus_MessageContainer);
        Bonus_Message = findViewById(R.id.Bonus_Message);

        BonusMessage_Animation = AnimationUtils.loadAnimation (MainContext, R.anim.bonusmessage_animation);

        // Each run of the bonus animation ends by restarting the two-second timer, whose onFinish
        // hides the message; cancelling first makes the count start from zero again.
        BonusMessage_Animation.setAnimationListener (new Animation.AnimationListener ()
        {
            @Override
            public void onAnimationStart (Animation animation){}

            @Override
            public void onAnimationEnd (Animation animation)
            {
                BonusTimer.cancel();
                BonusTimer.start();
            }

            @Override
            public void onAnimationRepeat (Animation animation){}
        });

        //SETUP GAME
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Sizes follow the screen width. A screen 1080 px wide gives a 245 x 81 bucket, drop
        // insets of 25 and 27, a 126 x 90 cloud and 42 px drops.
        BucketWidth = (int) (size.x / 4.4);
        BucketHeight = BucketWidth/3;
        DropLeft = (int) (BucketWidth * 0.1042780748663102);
        DropRight = (int) (BucketWidth * 0.1122994652406417);
        CloudWidth = (int) (size.x/8.533333333333333);
        CloudHeight = (int) (CloudWidth/1.399002493765586);

        DropSize = (int) (size.x/25.6);
        // Twenty groups of five levels share a speed. Levels 0 to 4 get 15005, and each following
        // group gets 695 less, down to 1800 for levels 95 to 99.
        long TempSpeedModifier = 15005;
        int Level = 0;
        for(int x = 0;x < 20;x++){

            for(int y = 0;y < 5;y++)
            {
                BucketSpeeds[Level] = TempSpeedModifier;
                Level++;
            }
            TempSpeedModifier = TempSpeedModifier-695;
        }

        //Start Game at Saved State
        Show_Fragment(SaveData.Data.FragmentLoaded);

        //Destroy Launch Data
        LaunchActivity.LaunchData = null;
    }


    @Override
    public void onBackPressed()
    {
        BonusTimer.cancel();
        Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        // On the home screen, back asks for confirmation; from the game it returns home; on the
        // three result screens it acts like their own done action. The tags checked are the ones
        // Show_Fragment uses.
        if(fragmentManager.findFragmentByTag("HomeFragment") != null)
        {
            Confirm_Action();
        }
        else if(fragmentManager.findFragmentByTag("GameFragment") != null)
        {
            Show_Fragment("HomeFragment");
        }
        else if(fragmentManager.findFragmentByTag("LevelUpFragment") != null)
        {
            LevelUp_Done();
        }
        else if(fragmentManager.findFragmentByTag("GameOverFragment") != null)
        {
            GameOver_Done();
        }
        else if(fragmentManager.findFragmentByTag("GameCompleteFragment") != null)
        {
            GameComplete_Done();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged (hasFocus);
        // The immersive flags are reapplied whenever focus returns, so the bars are hidden again
        // after, for example, a dialog closes.
        if (hasFocus)
        {
            getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause ()
    {
        BonusTimer.cancel();
        Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        // mediaPlayer is null after Exit_Game has released it.
        if(mediaPlayer != null)
        {
            Background_Music_Pause();
        }
        super.onPause ();
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        // Music restarts only if it is enabled, matching the pause in onPause.
        if(SaveData.Data.MusicEnabled)
        {
            Background_Music_Start();
        }
    }


    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
        if(SaveData != null)
        {
            SaveData = null;
        }

        if(soundPool != null)
        {
            soundPool.release();
            soundPool = null;

        }
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void Background_Music_Start()
    {
        mediaPlayer.start();
    }

    private void Background_Music_Pause()
    {
        mediaPlayer.pause();
    }

    /**
     * Public so a music toggle can take effect at once, without waiting for a pause and resume.
     */
    public void SetMusic(boolean Enabled)
    {
        if(Enabled)
        {
            mediaPlayer.start();
        }
        else
        {
            mediaPlayer.pause();
        }
    }

    public void Start_Game()
    {
        SaveData.Save();
        // Effect indices point into SoundEffects from the launch data.
        Play_Effect(7);
        Show_Fragment ("GameFragment");
    }


    public void LevelUp_Start()
    {
        BonusTimer.cancel();
        Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        Show_Fragment ("LevelUpFragment");
    }


    public void GameOver_Start()
    {
        BonusTimer.cancel();
        Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        Show_Fragment ("GameOverFragment");
    }
    public void GameComplete_Start()
    {
        BonusTimer.cancel();
        Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        Show_Fragment ("GameCompleteFragment");
    }

    public void Play_Effect(int index)
    {
        // Effects are skipped when sound is off; the index must lie within SoundEffects.
        if(SaveData.Data.SoundEnabled)
        {
            soundPool.play(SoundEffects[index], 1, 1, 1, 0, 1f);
        }
    }

    public void LevelUp_Done ()
    {
        // After a level-up a new GameFragment is always built, using the current sizes and speed
        // table.
        Show_Fragment ("GameFragment");
    }


    public void GameOver_Done()
    {
        //Reset Player
        SaveData.Data.NewGame = true;
        SaveData.Save();
        Show_Fragment ("HomeFragment");
    }
    public void GameComplete_Done()
    {
        //Reset Player
        SaveData.Data.NewGame = true;
        SaveData.Save();
        Show_Fragment ("HomeFragment");
    }


    private void Show_Fragment(String Fragment_Name)
    {
        // The names map to 0 to 4 and anything else gives -1, which no case handles, so the
        // current fragment stays on screen.
        int Fragment;
        switch (Fragment_Name)
        {
            case "HomeFragment": Fragment = 0; break;
            case "GameFragment": Fragment = 1; break;
            case "LevelUpFragment": Fragment = 2; break;
            case "GameOverFragment": Fragment = 3; break;
            case "GameCompleteFragment": Fragment = 4; break;
            default: Fragment = -1; break;
        }

        switch (Fragment)
        {
            case 0:
                Show_HomeFragment();
                break;
            case 1:
                Show_GameFragment();
                break;
            case 2:
                Show_LevelUpFragment();
                break;
            case 3:
                Show_GameOverFragment();
                break;
            case 4:
                Show_GameCompleteFragment();
                break;
        }
    }

    private void Show_HomeFragment ()
    {
        HomeFragment fragment = HomeFragment.newInstance();
        // replace removes whatever fragment is showing; the tag is what onBackPressed looks up.
        fragmentManager.beginTransaction ().replace (R.id.FragmentDisplayArea,fragment,"HomeFragment").commit();
    }

    private void Show_GameFragment()
    {
        GameFragment fragment = GameFragment.newInstance(BucketWidth,BucketHeight,CloudWidth,CloudHeight,DropSize,BucketSpeeds,AnimationScale,DropLeft,DropRight);
        fragmentManager.beginTransaction ().replace (R.id.FragmentDisplayArea,fragment,"GameFragment").commit();
    }

    private void Show_LevelUpFragment()
    {
        LevelUpFragment fragment = LevelUpFragment.newInstance (AnimationScale);
        fragmentManager.beginTransaction ().replace (R.id.FragmentDisplayArea,fragment,"LevelUpFragment").commit();
    }

    private void Show_GameOverFragment()
    {
        GameOverFragment fragment = GameOverFragment.newInstance ();
        fragmentManager.beginTransaction ().replace (R.id.FragmentDisplayArea,fragment,"GameOverFragment").commit();
    }

    private void Show_GameCompleteFragment()
    {
        GameCompleteFragment fragment = GameCompleteFragment.newInstance (AnimationScale);
        fragmentManager.beginTransaction ().replace (R.id.FragmentDisplayArea,fragment,"GameCompleteFragment").commit();
    }

    private void Create_Dialogs()
    {
        AlertDialog.Builder AlertDialogBuilder;

        //Prompt Dialog
        AlertDialogBuilder = new AlertDialog.Builder(MainContext);
        View PromptLayout = getLayoutInflater().inflate(R.layout.layout_prompt, null);
        AlertDialogBuilder.setView(PromptLayout);
        PromptDialog = AlertDialogBuilder.create();
        // With a transparent window background, only the inflated layout is visible, without the
        // default dialog frame.
        if(PromptDialog.getWindow() != null)
        {
            PromptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps cannot dismiss the prompt; back still cancels it, which the cancel listener
        // handles.
        PromptDialog.setCanceledOnTouchOutside(false);
        Prompt_Title = PromptLayout.findViewById(R.id.Prompt_Title);
        Prompt_Warning = PromptLayout.findViewById(R.id.Prompt_Warning);
        Prompt_Ok = PromptLayout.findViewById(R.id.Prompt_Ok);
        Prompt_No = PromptLayout.findViewById(R.id.Prompt_No);
    }

    private void Confirm_Action()
    {
        // Prevents repeated back presses from showing the prompt twice.
        if(PromptDialog.isShowing())
        {
            return;
        }
        Play_Effect(8);
        Prompt_Title.setText(R.string.confirm_action_title_1);
        Prompt_Warning.setText(R.string.confirm_action_warning_1);

        // The listeners are set again each time the prompt is shown, replacing the earlier ones.
        Prompt_Ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Play_Effect(7);
                Exit_Game();
                PromptDialog.dismiss();
            }
        });

        Prompt_No.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Play_Effect(7);
                PromptDialog.dismiss();
            }
        });

        PromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                PromptDialog.dismiss();
            }
        });
        PromptDialog.show();
    }

    private void Exit_Game()
    {
        //Reset Level
        SaveData.Data.TotalLevel = 0;
        SaveData.Save();

        if(SaveData != null)
        {
            SaveData = null;
        }
        if(soundPool != null)
        {
            soundPool.release();
            soundPool = null;

        }
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Releasing before finish means onDestroy finds both objects null and skips them.
        finish();
    }

    public void Show_BonusMessage(String BonusMessage)
    {
        Bonus_Message.setText(BonusMessage);
        Bonus_MessageContainer.setVisibility(View.VISIBLE);
        // Cancelling stops an earlier timer from hiding this new message partway through its
        // animation.
        BonusTimer.cancel();
        Bonus_Message.startAnimation(BonusMessage_Animation);
    }

    /**
     * Only onFinish acts: it hides the container two seconds after the animation ends, and the
     * one-second ticks do nothing.
     */
    private final CountDownTimer BonusTimer = new CountDownTimer(2000, 1000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {

            Bonus_MessageContainer.setVisibility(View.INVISIBLE);
        }
    };
}
