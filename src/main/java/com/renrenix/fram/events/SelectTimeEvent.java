/*
 * Event pairing a date with a time section; constructor argument selectedTime fills sectionTime.
 */
package com.renrenix.fram.events;

/**
 * 选择的配送时间
 */
public class SelectTimeEvent implements Event{
    public String date;
    public String sectionTime;

    public SelectTimeEvent(String date, String selectedTime) {
        this.date = date;
        this.sectionTime = selectedTime;
    }
}
