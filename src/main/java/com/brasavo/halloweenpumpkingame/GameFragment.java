/*
 * Runs the catching game: clouds wander along random curves in the upper area, a tap turns one
 * into a falling drop, and a bucket sweeping back and forth along the bottom either catches it or
 * lets it fall past. Setup that depends on layout is posted to GameArea, so the bucket exists
 * before the clouds, whose flight area ends above the bucket. Each catch or miss goes through
 * Cloud_Caught, Cloud_Missed or Bonus_Caught into Update_Score, and counters are written to
 * MainActivity.SaveData as they change. Level_Up, Game_Over and Game_Complete set LeveledUp, tear
 * down clouds and bucket, and hand control to the host through OnFragmentInteractionListener. Two
 * CountDownTimers end the bonus freeze and slowdown effects, and the lifecycle methods pause,
 * resume or cancel the animations.
 */
package com.brasavo.halloweenpumpkingame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameFragment extends Fragment {

    private OnFragmentInteractionListener interactListener;
    private RelativeLayout GameArea;
    private TextView Caught_Display, Missed_Display;
    private ImageView SoundButton, MusicButton;
    private ImageTypeClass ImageType;

    private Context MainContext;

    /**
     * The sizes come from the arguments bundle; DropLeft and DropRight narrow the bucket's catch
     * span from its left and right edges.
     */
    private int BucketWidth, BucketHeight;
    private int CloudWidth, CloudHeight;
    private int DropSize;
    private int DropLeft, DropRight;
    /**
     * An AnimationScale of -1 leaves every duration unscaled; any other value divides the bucket,
     * cloud and drop durations, so 2 halves them.
     */
    private float AnimationScale;
    private long CloudSpeed;
    /**
     * BucketSpeeds holds one bucket sweep duration per level; its length sets MaxLevels, and index
     * GameLevel - 1 picks the current level's entry.
     */
    private long[] BucketSpeeds;


    /**
     * CloudsCaught and CloudsMissed measure progress toward the current level's thresholds.
     * LevelCaught and LevelClouds count only regular cloud catches and misses, with bonus awards
     * excluded. The Total fields add these up across levels for the performance figure.
     */
    private int GameLevel, CloudsCaught, CloudsMissed, LevelCaught, LevelClouds, TotalClouds, TotalCaught, TotalLevel;
    private long BucketSpeed;
    /**
     * LevelUpPoints and GameOverPoints are derived from GameLevel and BonusMisses and are not
     * saved, so they must be recomputed whenever either input changes.
     */
    private int LevelUpPoints, GameOverPoints, BonusMisses;
    /**
     * Once a level end sets LeveledUp, scoring and cloud refilling stop. CloudsFrozen tells each
     * newly started cloud flight segment to pause.
     */
    private boolean LeveledUp, CloudsFrozen;

    private int MaxClouds, MaxLevels;

    private ImageView BucketView;
    private BucketClass Bucket;
    /**
     * Clouds are looked up by view ID and replaced with a fresh list when a level ends.
     */
    private List<CloudClass> Clouds;

    private boolean SoundEnabled, MusicEnabled;

    /**
     * Packs the sizes into the arguments bundle under keys that onCreate reads back, so the keys
     * on both sides must match.
     */
    public static GameFragment newInstance(int BucketWidth, int BucketHeight,
                                           int CloudWidth, int CloudHeight,
                                           int DropSize, long[] BucketSpeeds,
                                           float AnimationScale, int DropLeft, int DropRight)
    {
        GameFragment Game = new GameFragment();
        Bundle values = new Bundle();
        values.putInt("BucketWidth", BucketWidth);
        values.putInt("BucketHeight", BucketHeight);
        values.putInt("CloudWidth", CloudWidth);
        values.putInt("CloudHeight", CloudHeight);
        values.putInt("DropSize", DropSize);
        values.putLongArray("BucketSpeeds", BucketSpeeds);
        values.putFloat("AnimationScale", AnimationScale);
        values.putInt("DropLeft", DropLeft);
        values.putInt("DropRight", DropRight);
        Game.setArguments(values);
        return Game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments BucketSpeeds stays null, but onCreateView reads BucketSpeeds.length,
        // so the arguments are required.
        if (getArguments() != null)
        {
            BucketWidth = getArguments().getInt("BucketWidth");
            BucketHeight = getArguments().getInt("BucketHeight");
            CloudWidth = getArguments().getInt("CloudWidth");
            CloudHeight = getArguments().getInt("CloudHeight");
            DropSize = getArguments().getInt("DropSize");
            BucketSpeeds = getArguments().getLongArray("BucketSpeeds");
            AnimationScale = getArguments().getFloat("AnimationScale");
            DropLeft = getArguments().getInt("DropLeft");
            DropRight = getArguments().getInt("DropRight");
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        MainContext = context;
        // The cast requires the host context to implement OnFragmentInteractionListener; otherwise
        // attaching throws ClassCastException.
        interactListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        interactListener = null;
        // Both effect timers and every animation are stopped, so no callback reaches the listener
        // or the views after detach.
        CloudFrozenTimer.cancel();
        BucketSlowTimer.cancel();

        if (Clouds != null)
            for (int Index = 0; Index < Clouds.size(); Index++)
                if (Clouds.get(Index) != null)
                {
                    if (Clouds.get(Index).CloudAnimation != null)
                        Clouds.get(Index).CloudAnimation.cancel();
                    if (Clouds.get(Index).DropAnimation != null)
                        Clouds.get(Index).DropAnimation.cancel();
                }
        if (Bucket != null)
            if (Bucket.BucketAnimation != null)
                Bucket.BucketAnimation.cancel();
    }

    @Override
    public void onPause()
    {
        // The freeze timer is cancelled rather than paused, so its remaining time is lost. The
        // animations are paused in place so that onResume can continue them from the same point.
        CloudFrozenTimer.cancel();
        if (Clouds != null)
            for (int Index = 0; Index < Clouds.size(); Index++)
                if (Clouds.get(Index) != null)
                {
                    if (Clouds.get(Index).CloudAnimation != null  &&
                            !Clouds.get(Index).CloudAnimation.isPaused())
                        Clouds.get(Index).CloudAnimation.pause();
                    if (Clouds.get(Index).DropAnimation != null &&
                            !Clouds.get(Index).DropAnimation.isPaused())
                        Clouds.get(Index).DropAnimation.pause();
                }
        BucketSlowTimer.cancel();
        if (Bucket != null && Bucket.BucketAnimation != null)
            Bucket.BucketAnimation.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The effect timers were cancelled in onPause, so the effects end here.
        CloudsFrozen = false;
        // Bucket can still be null here, since it is only built in the Runnable posted from
        // onCreateView.
        if (Bucket != null)
            Bucket.UnSlow_Bucket();
        // Resuming every paused cloud also undoes a bonus freeze, which matches CloudsFrozen being
        // cleared above.
        if (Clouds != null)
            for (int Index = 0; Index < Clouds.size(); Index++)
                if (Clouds.get(Index) != null)
                {
                    if (Clouds.get(Index).CloudAnimation != null &&
                            Clouds.get(Index).CloudAnimation.isPaused())
                        Clouds.get(Index).CloudAnimation.resume();
                    if (Clouds.get(Index).DropAnimation != null &&
                            Clouds.get(Index).DropAnimation.isPaused())
                        Clouds.get(Index).DropAnimation.resume();
                }
        if (Bucket != null && Bucket.BucketAnimation != null &&
                Bucket.BucketAnimation.isPaused())
            Bucket.BucketAnimation.resume();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_game, container, false);

        // Records this screen as the loaded fragment and saves at once.
        MainActivity.SaveData.Data.FragmentLoaded = "GameFragment";
        MainActivity.SaveData.Save();

        GameArea = view.findViewById(R.id.GameArea);
        Caught_Display = view.findViewById(R.id.Caught_Display);
        Missed_Display = view.findViewById(R.id.Missed_Display);
        TextView Level_Display = view.findViewById(R.id.Level_Display);
        SoundButton = view.findViewById(R.id.SoundButton);
        MusicButton = view.findViewById(R.id.MusicButton);

        ImageType = new ImageTypeClass();

        LeveledUp = false;

        // Five clouds are kept on screen, and Delete_Cloud refills to this count. CloudSpeed is
        // the base duration in milliseconds of one cloud flight segment.
        MaxClouds = 5;
        CloudSpeed = 10000;

        // The level count equals the number of bucket speeds. Level_Up is only called below
        // MaxLevels, which keeps BucketSpeeds[GameLevel - 1] in range after the increment.
        MaxLevels = BucketSpeeds.length;

        CloudsFrozen = false;

        SoundEnabled = MainActivity.SaveData.Data.SoundEnabled;
        MusicEnabled = MainActivity.SaveData.Data.MusicEnabled;

        Clouds = new ArrayList<>();

        if (SoundEnabled)
            SoundButton.setBackgroundResource(R.drawable.effectsenabled);
        else
            SoundButton.setBackgroundResource(R.drawable.effectsdisabled);

        SoundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle is saved immediately so the saved flag matches the button.
                SoundEnabled = !SoundEnabled;
                MainActivity.SaveData.Data.SoundEnabled = SoundEnabled;
                MainActivity.SaveData.Save();
                if (SoundEnabled)
                    SoundButton.setBackgroundResource(R.drawable.effectsenabled);
                else
                    SoundButton.setBackgroundResource(R.drawable.effectsdisabled);
            }
        });

        if (MusicEnabled)
            MusicButton.setBackgroundResource(R.drawable.musicenabled);
        else
            MusicButton.setBackgroundResource(R.drawable.musicdisabled);

        MusicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MusicEnabled = !MusicEnabled;
                MainActivity.SaveData.Data.MusicEnabled = MusicEnabled;
                MainActivity.SaveData.Save();
                if (MusicEnabled)
                    MusicButton.setBackgroundResource(R.drawable.musicenabled);
                else
                    MusicButton.setBackgroundResource(R.drawable.musicdisabled);
                interactListener.SetMusic(MusicEnabled);
            }
        });

        // A new game resets every counter to level one and saves them. Otherwise the saved run is
        // restored, so returning to this screen continues the same level.
        if (MainActivity.SaveData.Data.NewGame)
        {
            MainActivity.SaveData.Data.NewGame = false;

            GameLevel = 1;
            CloudsCaught = 0;
            CloudsMissed = 0;
            BucketSpeed = BucketSpeeds[GameLevel - 1];
            LevelCaught = 0;
            LevelClouds = 0;
            TotalLevel = 0;
            TotalCaught = 0;
            TotalClouds = 0;
            BonusMisses = 0;

            MainActivity.SaveData.Data.GameLevel = GameLevel;
            MainActivity.SaveData.Data.CloudsCaught = CloudsCaught;
            MainActivity.SaveData.Data.CloudsMissed = CloudsMissed;
            MainActivity.SaveData.Data.BucketSpeed = BucketSpeed;
            MainActivity.SaveData.Data.LevelCaught = LevelCaught;
            MainActivity.SaveData.Data.LevelClouds = LevelClouds;
            MainActivity.SaveData.Data.TotalLevel = TotalLevel;
            MainActivity.SaveData.Data.TotalCaught = TotalCaught;
            MainActivity.SaveData.Data.TotalClouds = TotalClouds;
            MainActivity.SaveData.Data.BonusMisses = BonusMisses;
            MainActivity.SaveData.Save();
        }
        else
        {
            GameLevel = MainActivity.SaveData.Data.GameLevel;
            CloudsCaught = MainActivity.SaveData.Data.CloudsCaught;
            CloudsMissed = MainActivity.SaveData.Data.CloudsMissed;
            BucketSpeed = MainActivity.SaveData.Data.BucketSpeed;
            LevelCaught = MainActivity.SaveData.Data.LevelCaught;
            LevelClouds = MainActivity.SaveData.Data.LevelClouds;
            TotalLevel = MainActivity.SaveData.Data.TotalLevel;
            TotalCaught = MainActivity.SaveData.Data.TotalCaught;
            TotalClouds = MainActivity.SaveData.Data.TotalClouds;
            BonusMisses = MainActivity.SaveData.Data.BonusMisses;
        }

        // Integer division steps both thresholds every ten levels. Levels 1 to 10 need 10 catches
        // and levels 11 to 20 need 20. GameOverPoints is 3 at level 1 and 4 from level 11, plus
        // any bonus misses.
        LevelUpPoints = 10 * (1 + ((GameLevel - 1) / 10));
        GameOverPoints = 3 + ((GameLevel - 1) / 10) + BonusMisses;

        String CaughtText = CloudsCaught + " " + MainContext.getResources().getString(R.string.gamefragment_caught_of) + " " + LevelUpPoints;
        Caught_Display.setText(CaughtText);

        String MissText = CloudsMissed + " " + MainContext.getResources().getString(R.string.gamefragment_missed_of) + " " + GameOverPoints;
        Missed_Display.setText(MissText);

        Level_Display.setText(String.valueOf(GameLevel));

        // Posting delays creation until GameArea is laid out, because the bucket and cloud areas
        // use its width and height. The bucket must come first because each cloud area ends above
        // BucketView's Y.
        GameArea.post(new Runnable()
        {
            @Override
            public void run()
            {
                Create_Bucket();
                Add_Clouds();
            }
        });

        return view;
    }

    private void Create_Bucket()
    {
        // BucketView is assigned before BucketClass is constructed, because the constructor
        // positions and animates it.
        BucketView = new ImageView(MainContext);
        Bucket = new BucketClass();
    }

    private void Add_Clouds()
    {
        for (int Index = 0; Index < MaxClouds; Index++)
            Add_Cloud();
    }

    private void Add_Cloud()
    {
        Clouds.add(new CloudClass(Generate_ID()));
    }

    private int Generate_ID()
    {
        // A unique view ID ties each CloudClass to its ImageView; touch handling and Delete_Cloud
        // find clouds by comparing it.
        return View.generateViewId();
    }

    /**
     * Shared by every cloud view. On a press it converts the touched cloud into a falling drop and
     * hands it to that cloud's Drop_Cloud.
     */
    private View.OnTouchListener CloudListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    int FoundIndex = -1;
                    for (int Index = 0; Index < Clouds.size(); Index++)
                        if (Clouds.get(Index).getID() == v.getId())
                        {
                            FoundIndex = Index;
                            break;
                        }

                    if (FoundIndex != -1)
                    {
                        // Removing the listener first makes each cloud respond to one press only.
                        v.setOnTouchListener(null);

                        interactListener.Play_Effect(0);

                        if (Clouds.get(FoundIndex).CloudAnimation != null)
                            Clouds.get(FoundIndex).CloudAnimation.cancel();

                        // The bonus tag set in CloudClass decides which drop image replaces the
                        // cloud.
                        if ((boolean) v.getTag(R.string.cloud_tag_bonus))
                            ((ImageView) v).setImageResource(ImageType.Star_1());
                        else
                            ((ImageView) v).setImageResource(ImageType.Drop_1());

                        v.setTag(R.string.cloud_tag_image, true);

                        // The drop shrinks to DropSize and shifts so it stays centred where the
                        // cloud was; a 200 by 120 cloud with DropSize 60 moves by 70 and 30.
                        Point SizeOffset = new Point((v.getWidth() - DropSize) / 2, (v.getHeight() - DropSize) / 2);

                        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(DropSize, DropSize);

                        v.setX(v.getX() + SizeOffset.x);
                        v.setY(v.getY() + SizeOffset.y);

                        v.setLayoutParams(Params);

                        if (Clouds.get(FoundIndex) != null)
                            Clouds.get(FoundIndex).Drop_Cloud(v);
                        return true;
                    }
                    else
                        return false;
                }
            }
            return false;
        }
    };

    /**
     * LeveledUp blocks scoring once a level has ended.
     */
    private void Cloud_Caught()
    {
        if (!LeveledUp)
        {
            LevelCaught++;
            LevelClouds++;
            MainActivity.SaveData.Data.LevelCaught = LevelCaught;
            MainActivity.SaveData.Data.LevelClouds = LevelClouds;
            MainActivity.SaveData.Save();
            Update_Score(true, 1);
        }
    }

    /**
     * Picks a bonus with two random rolls and sends the resulting text to the host. A first roll
     * of 0 to 49 freezes the clouds (70%) or slows the bucket (30%). 50 to 74 removes a miss, or
     * adds a spare miss when there is none. 75 to 91 adds 3, 2 or 1 spare misses at 10, 30 and 60
     * percent. 92 to 99 adds catches.
     */
    private void Bonus_Caught()
    {
        Random rnd = new Random();
        int rndNum = rnd.nextInt(100);
        boolean EffectNeeded;
        String Message;

        if (rndNum >= 0 && rndNum <= 49)
        {
            int rndNum2 = rnd.nextInt(100);
            if (rndNum2 >= 0 && rndNum2 <= 69)
            {
                Message = getResources().getString(R.string.bonus_award_message_1);
                for (int Index = 0; Index < Clouds.size(); Index++)
                    if (Clouds.get(Index) != null && Clouds.get(Index).CloudAnimation != null &&
                            !Clouds.get(Index).CloudAnimation.isPaused())
                        Clouds.get(Index).CloudAnimation.pause();
                CloudsFrozen = true;
                // Cancelling and then starting restarts the full 15 seconds when a freeze is won
                // while one is already running.
                CloudFrozenTimer.cancel();
                CloudFrozenTimer.start();
            }
            else
            {
                Message = getResources().getString(R.string.bonus_award_message_2);
                // The slowdown swaps in the level-one duration until BucketSlowTimer ends it.
                Bucket.Slow_Bucket();
                BucketSlowTimer.cancel();
                BucketSlowTimer.start();
            }
        }
        else if (rndNum >= 50 && rndNum <= 74)
        {
            if (CloudsMissed > 0)
            {
                Message = getResources().getString(R.string.bonus_award_message_3);
                // A negative score through the miss path subtracts one miss and redraws the miss
                // text.
                Update_Score(false, -1);
            }
            else
            {
                Message = getResources().getString(R.string.bonus_award_message_4) + "1";
                BonusMisses++;
                MainActivity.SaveData.Data.BonusMisses = BonusMisses;
                MainActivity.SaveData.Save();

                // Raising BonusMisses raises the miss limit; Update_Score with 0 only redraws the
                // miss text with the new limit.
                GameOverPoints = 3 + ((GameLevel - 1) / 10) + BonusMisses;
                Update_Score(false, 0);
            }
        }
        else if (rndNum >= 75 && rndNum <= 91)
        {
            int rndNum2 = rnd.nextInt(100);
            int Award;

            if (rndNum2 >= 0 && rndNum2 <= 9)
                Award = 3;
            else if (rndNum2 >= 10 && rndNum2 <= 39)
                Award = 2;
            else
                Award = 1;

            Message = getResources().getString(R.string.bonus_award_message_4) + Award;

            BonusMisses+= Award;
            MainActivity.SaveData.Data.BonusMisses = BonusMisses;
            MainActivity.SaveData.Save();

            GameOverPoints = 3 + ((GameLevel - 1) / 10) + BonusMisses;
            Update_Score(false, 0);
        }
        else
        {
            EffectNeeded = false;
            int rndNum2 = rnd.nextInt(100);
            int Award;
            // A 5% roll awards exactly the catches still needed, so the Update_Score call below
            // always ends the level. For example, 7 caught of 10 awards 3.
            if (rndNum2 >= 0 && rndNum2 <= 4) {
                EffectNeeded = true;
                Award = LevelUpPoints - CloudsCaught;
            }
            else if (rndNum2 >= 5 && rndNum2 <= 19)
                Award = 3;
            else if (rndNum2 >= 20 && rndNum2 <= 44)
                Award = 2;
            else
                Award = 1;

            if (EffectNeeded)
                Message = getResources().getString(R.string.bonus_award_message_5);
            else
            {
                // Any award that reaches the threshold gets the extra text, since that award ends
                // the level.
                if (CloudsCaught + Award >= LevelUpPoints)
                    Message = getResources().getString(R.string.bonus_award_message_6) + Award + " " + getResources().getString(R.string.bonus_award_message_7);
                else
                    Message = getResources().getString(R.string.bonus_award_message_6) + Award;
            }
            Update_Score(true, Award);
        }

        interactListener.Show_BonusMessage(Message);
    }

    /**
     * Ends a freeze after 15 seconds by resuming the clouds that are still paused; the ticks are
     * unused.
     */
    private final CountDownTimer CloudFrozenTimer = new CountDownTimer(15000, 1000)
    {
        public void onTick(long millisUntilFinished) {}
        public void onFinish()
        {
            for (int Index = 0; Index < Clouds.size(); Index++)
                if (Clouds.get(Index) != null && Clouds.get(Index).CloudAnimation != null &&
                        Clouds.get(Index).CloudAnimation.isPaused())
                    Clouds.get(Index).CloudAnimation.resume();
            CloudsFrozen = false;
        }
    };

    /**
     * Ends a bucket slowdown after 30 seconds. The null check covers a level end that cleared
     * Bucket in the meantime.
     */
    private final CountDownTimer BucketSlowTimer = new CountDownTimer(30000,1000)
    {
        public void onTick(long millisUntilFinished){}
        public void onFinish()
        {
            if (Bucket != null)
                Bucket.UnSlow_Bucket();
        }
    };

    /**
     * Missed bonus drops cost nothing; only regular drops count as misses and toward LevelClouds.
     */
    private void Cloud_Missed(boolean Bonus)
    {
        if (!LeveledUp && !Bonus)
        {
            LevelClouds++;
            MainActivity.SaveData.Data.LevelClouds = LevelClouds;
            MainActivity.SaveData.Save();
            Update_Score(false, 1);
        }
    }

    /**
     * Catch selects the caught or missed counter, and Score may be negative or zero. Reaching
     * LevelUpPoints ends the level, and on the last level it finishes the game. Misses end the
     * game only once they exceed GameOverPoints, so at level 1 with no bonuses the fourth miss
     * ends it. The text is not redrawn when play ends.
     */
    private void Update_Score(boolean Catch, int Score)
    {
        if (Catch)
        {
            CloudsCaught += Score;
            MainActivity.SaveData.Data.CloudsCaught = CloudsCaught;
            MainActivity.SaveData.Save();

            String CaughtText = CloudsCaught + " " + MainContext.getResources().getString(R.string.gamefragment_caught_of) + " " + LevelUpPoints;
            if (CloudsCaught >= LevelUpPoints)
            {
                if (GameLevel >= MaxLevels)
                    Game_Complete();
                else
                    Level_Up();
            }
            else
                Caught_Display.setText(CaughtText);
        }
        else
        {
            CloudsMissed += Score;
            MainActivity.SaveData.Data.CloudsMissed = CloudsMissed;
            MainActivity.SaveData.Save();

            String MissText = CloudsMissed + " " + MainContext.getResources().getString(R.string.gamefragment_missed_of) + " " + GameOverPoints;
            if (CloudsMissed > GameOverPoints)
                Game_Over();
            else
                Missed_Display.setText(MissText);
        }
    }

    /**
     * Removes the first cloud with that view ID. While play continues, it adds a new cloud so the
     * count returns to MaxClouds.
     */
    private void Delete_Cloud(int ID)
    {
        for (int Index = 0; Index < Clouds.size(); Index++)
            if (Clouds.get(Index).getID() == ID)
            {
                Clouds.remove(Index);
                break;
            }
        if (!LeveledUp && Clouds.size() < MaxClouds)
            Add_Cloud();
    }

    /**
     * Advances one level. It takes the next bucket duration and folds this level's counts into the
     * totals. The saved state is then written with the per-level counters and bonus misses zeroed,
     * while the fields here keep their values.
     */
    private void Level_Up()
    {
        LeveledUp = true;
        interactListener.Play_Effect(4);
        GameLevel++;
        BucketSpeed = BucketSpeeds[GameLevel - 1];
        TotalLevel++;
        TotalCaught += LevelCaught;
        TotalClouds += LevelClouds;

        MainActivity.SaveData.Data.GameLevel = GameLevel;
        MainActivity.SaveData.Data.BucketSpeed = BucketSpeed;
        MainActivity.SaveData.Data.CloudsCaught = 0;
        MainActivity.SaveData.Data.CloudsMissed = 0;
        MainActivity.SaveData.Data.LevelCaught = 0;
        MainActivity.SaveData.Data.LevelClouds = 0;
        MainActivity.SaveData.Data.TotalLevel = TotalLevel;
        MainActivity.SaveData.Data.TotalCaught = TotalCaught;
        MainActivity.SaveData.Data.TotalClouds = TotalClouds;

        // The high-score fields change only when a new highest level is reached. Performance is
        // the whole-run catch percentage, so 30 caught of 40 gives 75.
        if (TotalLevel > MainActivity.SaveData.Data.HighestLevel)
        {
            MainActivity.SaveData.Data.HighestLevel = TotalLevel;
            MainActivity.SaveData.Data.HighestPerformance = (int)(((float) TotalCaught / TotalClouds) * 100);
        }

        MainActivity.SaveData.Data.BonusMisses = 0;
        MainActivity.SaveData.Save();

        // Every cloud's flight and fall are cancelled and its view removed before the list is
        // dropped. Otherwise the clouds would keep moving on screen.
        for(CloudClass Cloud: Clouds)
            Cloud.Reset();
        Clouds = new ArrayList<>();

        // The bucket's endless animation is cancelled before its view is removed. Bucket then
        // becomes null, which the slow timer checks.
        Bucket.BucketAnimation.cancel();
        GameArea.removeView(BucketView);
        Bucket = null;

        interactListener.LevelUp_Start();
    }

    /**
     * Uses the same teardown as Level_Up but saves nothing; only the effect code and the host
     * callback differ.
     */
    private void Game_Over()
    {
        LeveledUp = true;
        interactListener.Play_Effect(6);

        for(CloudClass Cloud: Clouds)
            Cloud.Reset();
        Clouds = new ArrayList<>();

        Bucket.BucketAnimation.cancel();
        GameArea.removeView(BucketView);
        Bucket = null;

        interactListener.GameOver_Start();
    }

    /**
     * Runs when the threshold is reached on the last level and tears down like Level_Up, without
     * advancing or saving.
     */
    private void Game_Complete()
    {
        LeveledUp = true;
        interactListener.Play_Effect(5);

        for(CloudClass Cloud: Clouds)
            Cloud.Reset();
        Clouds = new ArrayList<>();

        Bucket.BucketAnimation.cancel();
        GameArea.removeView(BucketView);
        Bucket = null;

        interactListener.GameComplete_Start();
    }

    /**
     * On average one cloud in ten is a bonus cloud.
     */
    private boolean Bonus_Cloud()
    {
        Random rnd = new Random();
        int rndNum = rnd.nextInt(10);
        return rndNum == 0;
    }

    /**
     * Implemented by the host context. Play_Effect receives 0 on tap, 1 on a catch, 2 on a regular
     * miss, 3 on a bonus catch, 4 on level up, 5 on completion and 6 on game over.
     */
    interface OnFragmentInteractionListener
    {
        void SetMusic(boolean Enable);

        void GameOver_Start();
        void LevelUp_Start();
        void GameComplete_Start();

        void Play_Effect(int Effect);
        void Show_BonusMessage(String BonusMessage);
    }

    /**
     * Owns the bucket's sweep animation and its bounds; the view itself is the fragment's
     * BucketView.
     */
    private class BucketClass
    {
        RectF BucketArea;
        ObjectAnimator BucketAnimation;

        BucketClass()
        {
            Create_Bucket();
        }

        /**
         * An AnimationScale of -1 leaves the duration unscaled; any other value divides it.
         */
        void Slow_Bucket()
        {
            long Speed;
            if (AnimationScale == -1)
                Speed = BucketSpeeds[0];
            else
                Speed = (long)(BucketSpeeds[0] / AnimationScale);
            BucketAnimation.setDuration(Speed);
        }

        /**
         * Restores the current level's duration, scaled the same way.
         */
        void UnSlow_Bucket()
        {
            long Speed;
            if (AnimationScale == -1)
                Speed = BucketSpeed;
            else
                Speed = (long)(BucketSpeed / AnimationScale);
            BucketAnimation.setDuration(Speed);
        }

        private void Create_Bucket()
        {
            BucketView.setImageResource(ImageType.Bucket_1());

            // BucketArea spans x from 0 to the width minus the bucket width. Its top sits the
            // bucket height plus five pixels above the bottom.
            BucketArea = new RectF(0, GameArea.getHeight() - BucketHeight - 5,
                                    GameArea.getWidth() - BucketWidth,
                                    GameArea.getHeight());

            // The bucket starts one bucket width left of BucketArea, just off screen.
            PointF Start = new PointF(BucketArea.left - BucketWidth, BucketArea.top);

            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(BucketWidth, BucketHeight);

            BucketView.setX(Start.x);
            BucketView.setY(Start.y);
            BucketView.setLayoutParams(Params);

            GameArea.addView(BucketView);

            Move_Bucket();
        }

        private void Move_Bucket()
        {
            // The target translationX is BucketArea.right plus the bucket width, which equals the
            // area width. With REVERSE repeats the bucket sweeps endlessly from off the left edge
            // to off the right edge and back, for example from -200 to 1080 on an area 1080 wide.
            BucketAnimation = ObjectAnimator.ofFloat(BucketView, "translationX", BucketArea.right + BucketWidth);
            long Speed;
            if (AnimationScale == -1)
                Speed = BucketSpeed;
            else
                Speed = (long)(BucketSpeed / AnimationScale);
            BucketAnimation.setDuration(Speed);
            BucketAnimation.setRepeatCount(ValueAnimator.INFINITE);
            BucketAnimation.setRepeatMode(ValueAnimator.REVERSE);
            BucketAnimation.start();
        }
    }

    /**
     * Each cloud owns its ImageView, its endless flight animation and, after a tap, the drop
     * animation of the same view.
     */
    private class CloudClass
    {
        final ImageView Cloud;
        private final int CloudID;
        private ObjectAnimator CloudAnimation, DropAnimation;
        RectF CloudArea;
        PointF StartPosition;
        /**
         * Set on cancel so the end callback, which Android also calls after a cancel, does not
         * start another flight segment.
         */
        private boolean CloudAnimationCanceled = false;

        CloudClass(int ID)
        {
            CloudID = ID;
            Cloud = new ImageView(MainContext);
            boolean IsBonus = Bonus_Cloud();
            Cloud.setImageResource(IsBonus ? ImageType.Rainbow_1() : ImageType.Cloud_1());

            Cloud.setTag(R.string.cloud_tag_image, false);
            Cloud.setTag(R.string.cloud_tag_bonus, IsBonus);

            Create_Cloud();
        }

        int getID()
        {
            return CloudID;
        }

        /**
         * Stops both animations and removes the view; the level-end methods call it.
         */
        void Reset()
        {
            Clean_Up();
        }

        private void Clean_Up()
        {
            if (CloudAnimation != null)
                CloudAnimation.cancel();
            if (DropAnimation != null)
                DropAnimation.cancel();
            Cloud.setOnClickListener(null);
            CloudListener = null;
            GameArea.removeView(Cloud);
        }

        private void Create_Cloud()
        {
            // CloudArea keeps each cloud's top-left corner within the width and above the bucket
            // by the cloud height plus a margin, so BucketView must already be placed.
            CloudArea = new RectF(0,
                                    0,
                                    GameArea.getWidth() - CloudWidth,
                                    BucketView.getY() - CloudHeight - getResources().getDimension(R.dimen.cloud_margin));

            StartPosition = Get_Position();

            RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(CloudWidth, CloudHeight);

            Cloud.setX(StartPosition.x);
            Cloud.setY(StartPosition.y);
            Cloud.setLayoutParams(Params);
            Cloud.setId(CloudID);

            Cloud.setOnTouchListener(CloudListener);

            GameArea.addView(Cloud);

            // Set BucketView as top
            if (BucketView != null && BucketView.getTranslationZ() != 1)
                BucketView.setTranslationZ(1);

            Move_Cloud();
        }

        /**
         * Each segment is a cubic curve from the current position through three fresh random
         * points in CloudArea. When a segment ends on its own, the cloud's position is recorded
         * and the next segment starts, so clouds wander until cancelled.
         */
        private void Move_Cloud()
        {
            Path CloudPath = new Path();
            PointF StartPoint = Get_Position();
            PointF ControlPoint = Get_Position();
            PointF EndPoint = Get_Position();

            CloudPath.moveTo(StartPosition.x, StartPosition.y);
            CloudPath.cubicTo(StartPoint.x, StartPoint.y, ControlPoint.x, ControlPoint.y, EndPoint.x, EndPoint.y);

            // Animating X and Y together along the path moves the cloud's top-left corner.
            CloudAnimation = ObjectAnimator.ofFloat(Cloud, View.X, View.Y, CloudPath);
            if (AnimationScale == -1)
                CloudAnimation.setDuration(CloudSpeed);
            else
                CloudAnimation.setDuration((long)(CloudSpeed / AnimationScale));
            CloudAnimation.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // A segment that starts during a freeze pauses at once, so a freeze lasts
                    // across segment boundaries.
                    if (CloudsFrozen)
                        animation.pause();
                }
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (!CloudAnimationCanceled)
                    {
                        StartPosition.set(Cloud.getX(), Cloud.getY());
                        Move_Cloud();
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation)
                {
                    CloudAnimationCanceled = true;
                }
            });
            CloudAnimation.start();
        }

        private PointF Get_Position()
        {
            Random rnd = new Random();
            float x, y;
            // Returns a uniform random point in CloudArea; each call draws a new one.
            x = rnd.nextFloat() * (CloudArea.right - CloudArea.left) + CloudArea.left;
            y = rnd.nextFloat() * (CloudArea.bottom - CloudArea.top) + CloudArea.top;
            return new PointF(x,y);
        }

        /**
         * Animates the tapped view downward and checks every frame for a catch or a miss.
         */
        private void Drop_Cloud(final View Drop)
        {
            // The target translationY of area height plus drop height carries the drop past the
            // bottom edge.
            DropAnimation = ObjectAnimator.ofFloat(Drop, "translationY",
                                                    GameArea.getHeight() + Drop.getHeight());

            DropAnimation.setDuration(Get_DropSpeed(Drop));

            DropAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    // A catch needs the drop's top at or below the bucket's top and the whole drop
                    // inside the bucket narrowed by DropLeft and DropRight. With the bucket at x
                    // 300, width 200 and both insets 20, the drop must span 320 to 480.
                    if (Drop.getY() >= BucketView.getY())
                    {
                        if (Drop.getX() >= BucketView.getX() + DropLeft && Drop.getX() + Drop.getWidth() <= (BucketView.getX() + BucketView.getWidth()) - DropRight)
                        {
                            if ((boolean) Drop.getTag(R.string.cloud_tag_bonus))
                            {
                                // interactListener is null only outside attachment, and then the
                                // drop is removed without scoring.
                                if (interactListener != null)
                                {
                                    interactListener.Play_Effect(3);
                                    Bonus_Caught();
                                }
                            }
                            else
                            {
                                if (interactListener != null)
                                {
                                    interactListener.Play_Effect(1);
                                    Cloud_Caught();
                                }
                            }

                            // Cancelling stops further frames. The view and its cloud entry are
                            // then removed, and Delete_Cloud refills the field.
                            animation.cancel();
                            GameArea.removeView(Drop);
                            Delete_Cloud(Drop.getId());
                        }
                    }
                    // Passing the bottom of the area is a miss, and the miss sound plays only for
                    // regular drops.
                    if (Drop.getY() >= GameArea.getHeight())
                    {
                        if (interactListener != null)
                        {
                            if (!(boolean) Drop.getTag(R.string.cloud_tag_bonus))
                                interactListener.Play_Effect(2);
                            Cloud_Missed((boolean) Drop.getTag(R.string.cloud_tag_bonus));
                        }
                        animation.cancel();
                        GameArea.removeView(Drop);
                        Delete_Cloud(Drop.getId());
                    }
                }
            });
            DropAnimation.start();
        }

        /**
         * The duration scales with the remaining distance at 700 ms per full area height. In an
         * area 1400 high, a drop at Y 400 has 1000 pixels left at 0.5 ms each, so it falls for 500
         * ms.
         */
        private long Get_DropSpeed(View Drop)
        {
            float Ratio = 700.0f / GameArea.getHeight();
            float Speed = (GameArea.getHeight() - Drop.getY()) * Ratio;
            if (AnimationScale == -1)
                return (long)Speed;
            else
                return (long)(Speed / AnimationScale);
        }
    }
}
