package com.brasavo.halloweenpumpkingame;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

/**
 * Shows an ad and Jack falling. A tap continues only after the game over message animation has
 * finished.
 */
public class GameOverFragment extends Fragment {

    //An interface within this fragment that allows us to interact with the main activity.
    interface OnFragmentInteractionListener {
        void GameOver_Done();
    }

    //A Listener object of our interface that will be populated in onAttach.
    private OnFragmentInteractionListener interactListener;

    private Context MainContext;
    private View rootView; //Reference to the Main views in this fragment.

    private ImageView Jack_View;
    private RelativeLayout Jack_Container;
    private RelativeLayout.LayoutParams JackParams;
    private AnimationDrawable JackDrawable;

    private Animation GameOver_Animation; //This is the animation for the game over message.
    private View GameOver_Tap_Message;

    public static GameOverFragment newInstance() {
        return new GameOverFragment();
    }

    public GameOverFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load our GameOver animation
        GameOver_Animation = AnimationUtils.loadAnimation(MainContext, R.anim.gameover_animation);
        // MainContext is set in onAttach before onCreate, so the animation load above has a
        // context.
        GameOver_Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Animation Has Started.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Animation Has Ended.
                GameOver_Tap_Message.setVisibility(View.VISIBLE); //Show the tap message.
                // The listener is attached only once the animation ends, so earlier taps are
                // ignored.
                rootView.setOnClickListener(new View.OnClickListener() { //Tap the Game Over screen to continue.
                    @Override
                    public void onClick(View view) {
                        interactListener.GameOver_Done();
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
        // The host activity must implement this interface, or the cast throws ClassCastException.
        interactListener = (GameOverFragment.OnFragmentInteractionListener) context; //Grab a reference to the communication channel.
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactListener = null;
        if (JackDrawable != null) {
            JackDrawable.stop();
        }
    }

    @Override
    public void onPause() {
        // JackDrawable stays null until the posted runnable sets the fall drawable, hence the checks
        // here and in onResume.
        if (JackDrawable != null) {
            JackDrawable.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (JackDrawable != null){
            JackDrawable.start();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_game_over, container, false);
        // Records this screen and saves it before any view work.
        MainActivity.SaveData.Data.FragmentLoaded = "GameOverFragment"; //Which fragment are we currently in.
        MainActivity.SaveData.Save(); //Saves the data.

        View GameOver_View = rootView.findViewById(R.id.GameOver_Message);
        GameOver_Tap_Message = rootView.findViewById(R.id.GameOver_Tap_Message); //Tap message.

        //Set up the Ad view.
        AdView adView = rootView.findViewById(R.id.adView);
        // Uses the ad request held by MainActivity.
        adView.loadAd(MainActivity.LevelUpAd);//Load advertisement.

        Jack_View = new ImageView(MainContext); //This is the Jack view.
        Jack_Container = rootView.findViewById(R.id.Jack_Container); //This is the Jack container.
        // post runs after layout, so getHeight returns the measured height.
        Jack_Container.post(new Runnable() {
            @Override
            public void run() {
                //This code will run after the views have been measured.
                float Height = Jack_Container.getHeight();
                // The width uses the same ratio as GameCompleteFragment. For example, 500 px tall
                // gives 379 px wide. Jack sits at the top-left corner.
                JackParams = new RelativeLayout.LayoutParams((int)(Height * .75884664f), (int)Height);
                Jack_View.setX(0);
                Jack_View.setY(0);
                Jack_View.setLayoutParams(JackParams);

                Jack_Container.addView(Jack_View); //Fire up Jack.
                Jack_View.post(new Runnable() { //Start Jack's view
                    @Override
                    public void run() {
                        // The drawable is set after Jack_View is in the container, and JackDrawable is
                        // only filled in from this point on.
                        Jack_View.setBackgroundResource(R.drawable.jack_fall);
                        JackDrawable = (AnimationDrawable)Jack_View.getBackground();
                        JackDrawable.start();
                    }
                });
            }
        });

        GameOver_View.startAnimation(GameOver_Animation); //Initiate the GameOver screen animation.
        //Return the view.
        return rootView;
    }
}
