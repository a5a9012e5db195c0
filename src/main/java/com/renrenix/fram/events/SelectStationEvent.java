/*
 * Event wrapping one chosen station, stored by reference in a public field by the constructor.
 */
package com.renrenix.fram.events;

import com.renrenix.fram.net.Response.SearchCabinetResponse;

/**
 * 选择的站点
 */
public class SelectStationEvent implements Event{
    public SearchCabinetResponse.Station station;
    public SelectStationEvent(SearchCabinetResponse.Station station) {
        this.station = station;
    }
}
