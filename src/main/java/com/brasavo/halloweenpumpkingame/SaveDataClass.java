/*
 * Keeps the game's DataClass in a private SharedPreferences file as a single JSON string under
 * "SaveData", converted with Gson. The constructor loads it once into Data. Callers change fields
 * on that object and call Save, which writes the whole object back.
 */
package com.brasavo.halloweenpumpkingame;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

class SaveDataClass
{
    private Gson gson;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences mPrefs;
    final DataClass Data;


    SaveDataClass( Context MainContext)
    {
        //Load Data
        mPrefs = MainContext.getSharedPreferences("HalloweenPumpkinGame", MainContext.MODE_PRIVATE);
        gson = new Gson();
        prefsEditor = mPrefs.edit();
        Data = Load();
    }


    private DataClass Load()
    {
        DataClass Data;
        String DataJson = mPrefs.getString("SaveData","");
        // A missing key yields the empty default, so a first run starts from a new DataClass.
        if(DataJson.isEmpty())
        {
            Data = new DataClass();   //No saved data yet, start with a new default save
        }
        else
        {
            Type type = new TypeToken<DataClass>(){}.getType();
            Data = gson.fromJson(DataJson, type);
        }
        return Data;
    }


    void Save()
    {
        String DataJson = gson.toJson(Data);
        prefsEditor.putString("SaveData", DataJson);
        // apply queues the write in the background and returns at once.
        prefsEditor.apply();
    }
}
