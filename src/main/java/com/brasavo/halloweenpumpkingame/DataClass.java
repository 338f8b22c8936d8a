package com.brasavo.halloweenpumpkingame;

/**
 * Plain field holder. The int counters start at zero, and HomeFragment reads a TotalLevel or
 * HighestLevel of zero as nothing to show.
 */
class DataClass {
    int
            GameLevel, //Game Level.
            CloudsCaught, //Clouds Caught.
            CloudsMissed, //Clouds Missed.
            TotalLevel,//Total Level.
            TotalClouds, //Total Clouds.
            TotalCaught, //Total Caught.
            LevelClouds, //Level Clouds.
            LevelCaught, //Level Caught.
            BonusMisses; //Bonus Clouds Missed.
    long BucketSpeed; //Bucket Speed.
    String FragmentLoaded = "HomeFragment"; //Current Fragment loaded.
    boolean SoundEnabled = true; //Sound enabled.
    boolean MusicEnabled = true; //Music enabled.
    int HighestLevel = 0; //Highest Level achieved.
    int HighestPerformance = 0; //Highest Performance achieved.
    boolean NewGame = true; //This is a New Game.
    DataClass() {
    }
}
