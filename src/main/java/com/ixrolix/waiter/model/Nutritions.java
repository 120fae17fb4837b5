/*
 * Reads the nutritional facts list of a response into name and value pairs, both kept as text.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nutritions implements Serializable{
    @Expose
    private String name="";
    @Expose
    private String strValue="";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Looks under "responseObject" for a "nutritionalfacts" array; when that key is missing or
     * holds something other than an array, the result is an empty list rather than null. Each
     * entry becomes one pair in array order, with a missing name or strValue read as an empty
     * string, e.g. {"name":"Protein","strValue":"12g"} gives name Protein and value 12g.
     */
    public static List<Nutritions> parseNutri(JSONObject jsonObject) {
        List<Nutritions> nutritions = new ArrayList<>();
            JSONObject response = jsonObject.optJSONObject("responseObject");
            if (response.has("nutritionalfacts") && response.optJSONArray("nutritionalfacts")!=null) {
                JSONArray jsonArray = response.optJSONArray("nutritionalfacts");
                for (int i=0;i<jsonArray.length();i++){
                    Nutritions nutri=new Nutritions();
                    nutri.setName(jsonArray.optJSONObject(i).optString("name"));
                    nutri.setStrValue(jsonArray.optJSONObject(i).optString("strValue"));
                    nutritions.add(nutri);
                }

            }
        return nutritions;
    }
}
