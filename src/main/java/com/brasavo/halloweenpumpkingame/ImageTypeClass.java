package com.brasavo.halloweenpumpkingame;

/**
 * Maps each game object role to its drawable, for example Cloud_1 returns the ghost image and
 * Bucket_1 the cauldron.
 */
class ImageTypeClass {
    ImageTypeClass() {
    }

    int Cloud_1() { //Monster Theme
        final int drawable = R.drawable.ghost;
        return drawable;
    }

    int Rainbow_1() { //Monster Theme
        final int drawable = R.drawable.bat;
        return drawable;
    }

    int Star_1() { //Monster Theme
        final int drawable = R.drawable.candycorn;
        return drawable;
    }

    int Drop_1() { //Monster Theme
        final int drawable = R.drawable.pumpkin;
        return drawable;
    }

    int Bucket_1() { //Monster Theme
        final int drawable = R.drawable.cauldron;
        return drawable;
    }
}
