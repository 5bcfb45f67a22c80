/*
 * Gson model of one delivery: its id, arrival, entry and leave times, courier mobile, distributor,
 * and a preauthorized flag with its time. Every field has a plain getter and setter, so the object
 * can be filled from JSON or built by hand.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Delivery {

    /**
     * Parsing of this and the other Date fields depends on the date format set on the Gson
     * instance.
     */
    @SerializedName("arrives_at")
    private Date arrivesAt;

    @SerializedName("courier_mobile")
    private CourierMobile courierMobile;

    private int id;

    @SerializedName("entered_at")
    private Date enteredAt;

    @SerializedName("leaves_at")
    private Date leavesAt;

    private Distributor distributor;

    @SerializedName("preauthorized_at")
    private Date preauthorizedAt;

    /**
     * The flag and preauthorizedAt are separate fields and neither setter updates the other, so
     * callers must keep the two consistent.
     */
    private boolean preauthorized;

    public boolean isPreauthorized() {
        return preauthorized;
    }

    public void setPreauthorized(boolean preauthorized) {
        this.preauthorized = preauthorized;
    }

    public Date getPreauthorizedAt() {
        return preauthorizedAt;
    }

    public void setPreauthorizedAt(Date preauthorizedAt) {
        this.preauthorizedAt = preauthorizedAt;
    }

    public Distributor getDistributor() {
        return distributor;
    }

    public void setDistributor(Distributor distributor) {
        this.distributor = distributor;
    }

    public Date getLeavesAt() {
        return leavesAt;
    }

    public void setLeavesAt(Date leavesAt) {
        this.leavesAt = leavesAt;
    }

    public Date getEnteredAt() {
        return enteredAt;
    }

    public void setEnteredAt(Date enteredAt) {
        this.enteredAt = enteredAt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getArrivesAt() {
        return arrivesAt;
    }

    public void setArrivesAt(Date arrivesAt) {
        this.arrivesAt = arrivesAt;
    }

    public CourierMobile getCourierMobile() {
        return courierMobile;
    }

    public void setCourierMobile(CourierMobile courierMobile) {
        this.courierMobile = courierMobile;
    }

}
