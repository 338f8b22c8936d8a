package com.brasavo.halloweenpumpkingame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the saved progress and best results, and starts a game on tap.
 */
public class HomeFragment extends Fragment {

    //An interface within this fragment that allows us to interact with the main activity.
    interface OnFragmentInteractionListener {
        void Start_Game();
    }

    //A Listener object of our interface that will be populated in onAttach.
    private OnFragmentInteractionListener interactListener;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this interface, or this cast throws ClassCastException.
        interactListener = (OnFragmentInteractionListener)context; //Grab a reference to the communication channel.
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Records this screen and saves it right after inflating.
        MainActivity.SaveData.Data.FragmentLoaded = "HomeFragment"; //Which fragment are we currently in.
        MainActivity.SaveData.Save(); //Saves the data.

        //The Current display values.
        View SummaryCurrent = rootView.findViewById(R.id.SummaryCurrent);
        TextView SummaryCurrentLevel = rootView.findViewById(R.id.Summary_Current_Level);
        TextView SummaryCurrentPerformance = rootView.findViewById(R.id.Summary_Current_Performance);

        //The Highest display values.
        View SummaryHighest = rootView.findViewById(R.id.SummaryHighest);
        TextView SummaryHighestLevel = rootView.findViewById(R.id.Summary_Highest_Level);
        TextView SummaryHighestPerformance = rootView.findViewById(R.id.Summary_Highest_Performance);

        //This is where we click to start a game.
        TextView StartMessage = rootView.findViewById(R.id.Home_Start_Message);

        //Now let's apply our current values to the controls.
        int CurrentLevel;
        String CurrentLevelText;
        int CurrentPerformance;
        String CurrentPerformanceText;
        // A TotalLevel above zero is taken to mean a game is in progress.
        if(MainActivity.SaveData.Data.TotalLevel > 0){ //if a game exists within progress.
            CurrentLevel = MainActivity.SaveData.Data.TotalLevel; //Last current level.
            // The float cast stops integer division from truncating to 0. For example, 45 caught
            // of 60 gives 75%. With TotalClouds at zero the division gives NaN or Infinity, which
            // the int cast turns into 0 or Integer.MAX_VALUE.
            CurrentPerformance = (int) ((((float) MainActivity.SaveData.Data.TotalCaught / MainActivity.SaveData.Data.TotalClouds) * 100)); //Total performance.
            CurrentPerformanceText = CurrentPerformance + "%";
            CurrentLevelText = String.valueOf(CurrentLevel);
            SummaryCurrentLevel.setText(CurrentLevelText);
            SummaryCurrentPerformance.setText(CurrentPerformanceText);
            SummaryCurrent.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the block's space in the layout, unlike GONE.
            SummaryCurrent.setVisibility(View.INVISIBLE);
        }

        //Now let's apply our highest achieved values to the controls.
        int HighestLevel;
        String HighestLevelText;
        int HighestPerformance;
        String HighestPerformanceText;
        // A HighestLevel above zero is taken to mean a game has been played.
        if(MainActivity.SaveData.Data.HighestLevel > 0){ //if a game has been played.
            HighestLevel = MainActivity.SaveData.Data.HighestLevel; //Highest level achieved.
            // HighestPerformance is stored already as a whole percentage, so it is shown as is.
            HighestPerformance = MainActivity.SaveData.Data.HighestPerformance; //Highest performance achieved.
            HighestPerformanceText = HighestPerformance + "%";
            HighestLevelText = String.valueOf(HighestLevel);
            SummaryHighestLevel.setText(HighestLevelText);
            SummaryHighestPerformance.setText(HighestPerformanceText);
            SummaryHighest.setVisibility(View.VISIBLE);
        } else {
            SummaryHighest.setVisibility(View.INVISIBLE);
        }

        StartMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interactListener.Start_Game(); //Activate the Start Game.
            }
        });
//Return the fragments view.
    return rootView;
    }
}
