/*
 * Shows the level-complete screen: a layout animation plays, then a tap message appears and a tap
 * anywhere reports back to the host activity through LevelUp_Done. Alongside it, an image is added
 * to a container once that container has been laid out, then slid across it by an ObjectAnimator
 * while a frame animation plays on its background. onAttach must run before onCreate, because the
 * layout animation is loaded with the context it stores. The slide and the frame animation are
 * paused and resumed with the fragment and stopped on detach.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

public class LevelUpFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach casts the context to this type, so a host without
     * it fails there with a ClassCastException.
     */
    interface OnFragmentInteractionListener
    {
        void LevelUp_Done();
    }
    private float AnimationScale;
    private Context MainContext;
    private Animation LevelUp_Animation;
    private View Level_Complete_Tap_Message,rootView;
    private RelativeLayout Jack_Container;
    private RelativeLayout.LayoutParams JackParams;
    private ObjectAnimator JackAnimation;
    private OnFragmentInteractionListener interactListener;
    private ImageView Jack_View;
    private AnimationDrawable JackDrawable;

    /**
     * Puts the animator duration scale in the arguments bundle, so it is still there when the
     * fragment is recreated; -1 means durations need no adjustment.
     */
    public static LevelUpFragment newInstance(float AnimationScale)
    {
        LevelUpFragment fragment = new LevelUpFragment();
        Bundle args = new Bundle();
        args.putFloat("AnimationScale",AnimationScale);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        if (getArguments () != null)
        {
            AnimationScale = getArguments().getFloat("AnimationScale");
        }
        //Animation Listener
        LevelUp_Animation = AnimationUtils.loadAnimation (MainContext, R.anim.level_complete_animation);

        // The tap handler is attached only when the layout animation ends, so taps made while it
        // plays do nothing.
        LevelUp_Animation.setAnimationListener (new Animation.AnimationListener ()
        {
            @Override
            public void onAnimationStart (Animation animation){}

            @Override
            public void onAnimationEnd (Animation animation)
            {
                Level_Complete_Tap_Message.setVisibility (View.VISIBLE);
                rootView.setOnClickListener (new View.OnClickListener ()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // The activity responds by replacing this fragment with a new
                        // GameFragment.
                        interactListener.LevelUp_Done ();
                    }
                });
            }

            @Override
            public void onAnimationRepeat (Animation animation){}
        });

    }


    @Override
    public void onAttach (Context context)
    {
        super.onAttach (context);
        // Stored here because onCreate and onCreateView both need a context before any views
        // exist.
        MainContext = context;
        interactListener = (OnFragmentInteractionListener)context;
    }


    @Override
    public void onDetach ()
    {
        super.onDetach ();
        interactListener = null;

        if (JackDrawable != null)
        {
            JackDrawable.stop();
        }
        if(JackAnimation != null)
        {
            JackAnimation.cancel();
        }
    }


    @Override
    public void onPause ()
    {
        // JackDrawable stays null until the slide has started. Until then, this and onResume skip the
        // frame animation.
        if (JackDrawable != null)
        {
            JackDrawable.stop();
        }
        // The isPaused checks keep pause and resume paired: a running slide is paused once, and
        // only a paused one is resumed.
        if(JackAnimation != null && !JackAnimation.isPaused())
        {
            JackAnimation.pause();
        }
        super.onPause ();


    }
    @Override
    public void onResume ()
    {
        if (JackDrawable != null)
        {
            JackDrawable.start();
        }
        if(JackAnimation != null && JackAnimation.isPaused())
        {
            JackAnimation.resume();
        }
        super.onResume ();

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate (R.layout.fragment_level_up,container,false);

        //Save Position
        MainActivity.SaveData.Data.FragmentLoaded = "LevelUpFragment";
        // Recording this screen's name and saving it lets MainActivity show this fragment again on
        // the next launch, since it passes FragmentLoaded to Show_Fragment.
        MainActivity.SaveData.Save();

        View Level_Complete_Animation_Container = rootView.findViewById (R.id.Level_Complete_Animation_Container);
        Level_Complete_Tap_Message = rootView.findViewById (R.id.Level_Complete_Tap_Message);


        AdView mAdView = rootView.findViewById(R.id.adView);

        // Uses the shared ad request built in MainActivity.onCreate.
        mAdView.loadAd(MainActivity.LevelUpAd);


            //Jack_Animation
          Jack_View = new ImageView(MainContext);

          Jack_Container = rootView.findViewById (R.id.Jack_Container);

          // Posting defers sizing until the container has been laid out; before that, getHeight
          // returns 0.
          Jack_Container.post (new Runnable ()
            {
                @Override
                public void run ()
                {
                    float Height = Jack_Container.getHeight();
                    // Width follows height by a fixed ratio: a container 400 px tall gives an
                    // image 303 px wide.
                    float Width = Height * 0.75884664F;
                    JackParams = new RelativeLayout.LayoutParams ((int) Width,(int) Height);
                    // Starting one image width to the left keeps the image out of view until the
                    // slide begins.
                    Jack_View.setX (0F - Width);
                    Jack_View.setY (0F);
                    Jack_View.setLayoutParams (JackParams);
                    Jack_Container.addView(Jack_View);
                    Do_Animation(Jack_Container.getWidth());
                }
            });

        Level_Complete_Animation_Container.startAnimation (LevelUp_Animation);
        return rootView;
    }

    private void Do_Animation(int Width)
    {
            // With a single target value, the animator runs translationX from its current value to
            // the container width, carrying the image past the right edge.
            JackAnimation = ObjectAnimator.ofFloat(Jack_View, "translationX",Width);
            // AnimationScale is -1 when the system duration scale needs no compensation; otherwise
            // the duration is divided by it. With a scale of 0.5 the duration is set to 10000 ms,
            // which the system scale plays back in about 5000 ms.
            JackAnimation.setDuration(AnimationScale == -1F ? 5000 : (long)(5000F / AnimationScale));
            JackAnimation.addListener(new Animator.AnimatorListener ()
            {
                @Override
                public void onAnimationStart (Animator animation)
                {
                    // jack_slide is cast to AnimationDrawable, so it must be a frame-animation
                    // resource.
                    Jack_View.setBackgroundResource(R.drawable.jack_slide);
                    JackDrawable = (AnimationDrawable) Jack_View.getBackground ();
                    JackDrawable.start ();

                }

                @Override
                public void onAnimationEnd (Animator animation){}

                @Override
                public void onAnimationCancel (Animator animation){}

                @Override
                public void onAnimationRepeat (Animator animation){}
            });
            JackAnimation.start();
    }
}
