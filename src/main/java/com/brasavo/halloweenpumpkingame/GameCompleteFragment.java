package com.brasavo.halloweenpumpkingame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * Shows the banner and Jack running back and forth across the screen. A tap continues only after
 * the message animation has finished.
 */
public class GameCompleteFragment extends Fragment {

    //An interface within this fragment that allows us to interact with the main activity.
    interface OnFragmentInteractionListener {
        void GameComplete_Done();
    }

    //A Listener object of our interface that will be populated in onAttach.
    private OnFragmentInteractionListener interactListener;

    private Context MainContext;
    private View rootView; //Reference to the Main views in this fragment.

    private float AnimationScale; //Keeps track of our animation scale.

    private View GameComplete_Tap_Message;

    private ImageView BannerImage;
    private FrameLayout Banner_Container;
    private FrameLayout.LayoutParams BannerParams;

    private ImageView Jack_View;
    private RelativeLayout Jack_Container;
    private RelativeLayout.LayoutParams JackParams;
    private AnimationDrawable JackDrawable;
    private ObjectAnimator JackAnimation;
    private boolean JackReverse = false; //Jack run in reverse.

    private Animation GameComplete_Animation; //This is the animation for the game complete message.

    /**
     * The scale goes in the arguments Bundle so it is read back in onCreate. A value of -1 makes
     * Do_Animation use the plain 2000 ms.
     */
    public static GameCompleteFragment newInstance(float AnimationScale) {
        GameCompleteFragment fragment = new GameCompleteFragment();
        Bundle args = new Bundle();
        args.putFloat("AnimationScale", AnimationScale);
        fragment.setArguments(args);
        return fragment;
    }

    public GameCompleteFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            AnimationScale = getArguments().getFloat("AnimationScale");
        }

        //Load our GameOver animation
        GameComplete_Animation = AnimationUtils.loadAnimation(MainContext, R.anim.gameover_animation);
        // MainContext is set in onAttach, which runs before onCreate, so the animation load above
        // has a context.
        GameComplete_Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Animation Has Started.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Animation Has Ended.
                GameComplete_Tap_Message.setVisibility(View.VISIBLE); //Show the tap message.
                // The click listener is attached only when the message animation ends, so taps
                // made while it plays do nothing.
                rootView.setOnClickListener(new View.OnClickListener() { //Tap the Game Complete screen to continue.
                    @Override
                    public void onClick(View view) {
                        interactListener.GameComplete_Done();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Animation Repeat.
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainContext = context;
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException at attach.
        interactListener = (GameCompleteFragment.OnFragmentInteractionListener) context; //Grab a reference to the communication channel.
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactListener = null;
        if (JackDrawable != null) {
            JackDrawable.stop();
        }
        if (JackAnimation != null) {
            JackAnimation.cancel();
        }
    }

    @Override
    public void onPause() {
        // JackDrawable and JackAnimation stay null until Jack's animator has started, so each use is
        // null-checked.
        if (JackDrawable != null){
            JackDrawable.stop(); //We are leaving this screen.
        }
        // Pausing instead of cancelling lets onResume carry on from the same position. The
        // isPaused checks keep pause and resume from being repeated.
        if (JackAnimation != null) {
            if (!JackAnimation.isPaused()){
                JackAnimation.pause(); //Pause the animation.
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (JackDrawable != null){
            JackDrawable.start();
        }
        if (JackAnimation != null) {
            if (JackAnimation.isPaused()){
                JackAnimation.resume(); //Resume the animation.
            }
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_game_complete, container, false);
        // Records this screen and saves it before any view work.
        MainActivity.SaveData.Data.FragmentLoaded = "GameCompleteFragment"; //Which fragment are we currently in.
        MainActivity.SaveData.Save(); //Saves the data.

        GameComplete_Tap_Message = rootView.findViewById(R.id.GameComplete_Tap_Message); //Tap message.

        BannerImage = new ImageView(MainContext);
        BannerImage.setBackgroundResource(R.drawable.banner); //Load the Banner.
        Banner_Container = rootView.findViewById(R.id.Banner_Container); //This is the Banner container.
        // post runs after layout, so getWidth returns the measured width and not 0.
        Banner_Container.post(new Runnable() {
            @Override
            public void run() {
                //This code will run after the views have been measured.
                float Width = Banner_Container.getWidth();
                // The banner keeps a fixed aspect ratio. For example, a 1080 px wide container
                // gives a height of 1080 * .2390625 = 258 px.
                BannerParams = new FrameLayout.LayoutParams((int)Width, (int)(Width * .2390625f));
                BannerImage.setLayoutParams(BannerParams);
                Banner_Container.addView(BannerImage); //Fire up the image.
            }
        });

        Jack_View = new ImageView(MainContext); //This is the Jack view.
        Jack_Container = rootView.findViewById(R.id.Jack_Container); //This is the Jack container.
        Jack_Container.post(new Runnable() {
            @Override
            public void run() {
                //This code will run after the views have been measured.
                float Height = Jack_Container.getHeight();
                // Jack's width follows his height. For example, a 500 px tall container gives 379
                // px wide. Placing him at minus that width starts him fully off the left edge.
                float Width = Height * .75884664f;
                JackParams = new RelativeLayout.LayoutParams((int)Width, (int)Height);
                Jack_View.setX(0 - Width);
                Jack_View.setY(0);
                Jack_View.setLayoutParams(JackParams);

                Jack_Container.addView(Jack_View); //Fire up Jack.
                // Posted so that Jack_View has been added and laid out before the animator reads
                // its position.
                Jack_View.post(new Runnable() { //Start Jack's view
                    @Override
                    public void run() {
                        Do_Animation(Jack_Container.getWidth());
                    }
                });
            }
        });

        rootView.findViewById(R.id.GameComplete_Message_Container).startAnimation(GameComplete_Animation); //Initiate the Game Complete screen animation.
        //Return the view.
        return rootView;
    }

    /**
     * Only an end value is given, so the start comes from the translationX set through setX. Jack
     * crosses from hidden on the left to just past the container width.
     */
    private void Do_Animation(int length) {
        //Move Jack back and forth across the container.
        JackAnimation = ObjectAnimator.ofFloat(Jack_View, "translationX", length); //Do a screen width move.
        long NewDuration;
        // The base of 2000 ms is divided by the scale. For example, a scale of 0.5 gives 4000 ms
        // and a scale of 2 gives 1000 ms.
        if (AnimationScale == -1) {
            NewDuration = 2000L;
        } else {
            NewDuration = (long) (2000 / AnimationScale);
        }
        JackAnimation.setDuration(NewDuration);
        // INFINITE with REVERSE runs back and forth with no end, and onAnimationRepeat fires at
        // every turn.
        JackAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        JackAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        JackAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable is set only when the animator starts, which is why JackDrawable can be
                // null before then.
                Jack_View.setBackgroundResource(R.drawable.jack_run);
                JackDrawable = (AnimationDrawable) Jack_View.getBackground();
                JackDrawable.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // The running drawable is stopped before its background is swapped.
                JackDrawable.stop();
                // Turns alternate between jack_jump_reverse and jack_run. JackReverse holds which
                // one is showing now.
                if (!JackReverse) {
                    Jack_View.setBackgroundResource(R.drawable.jack_jump_reverse);
                } else {
                    Jack_View.setBackgroundResource(R.drawable.jack_run);
                }
                JackReverse = !JackReverse;
                JackDrawable = (AnimationDrawable) Jack_View.getBackground();
                JackDrawable.start();
            }
        });
        JackAnimation.start();
    }
}
