package com.brasavo.halloweenpumpkingame;

/**
 * Maps each game object role to its drawable, for example Cloud_1 returns the ghost image and
 * Bucket_1 the cauldron.
 */
class ImageTypeClass {
    ImageTypeClass() {
    }

    int Cloud_1() { //Monster Theme
        return R.drawable.ghost;
    }

    int Rainbow_1() { //Monster Theme
        return R.drawable.bat;
    }

    int Star_1() { //Monster Theme
        return R.drawable.candycorn;
    }

    int Drop_1() { //Monster Theme
        return R.drawable.pumpkin;
    }

    int Bucket_1() { //Monster Theme
        return R.drawable.cauldron;
    }
}
