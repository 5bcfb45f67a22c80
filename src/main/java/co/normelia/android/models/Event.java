/*
 * Gson model of a titled event whose time is kept as raw text. Implementing Serializable lets it
 * be written with Java serialization, for example into a Bundle.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Event implements Serializable {
    @SerializedName("at")
    String at;
    @SerializedName("title")
    String title;

    public void setAt(String at){
        this.at = at;
    }

    public String getAt(){
        return at;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getTitle(){
        return title;
    }
}
