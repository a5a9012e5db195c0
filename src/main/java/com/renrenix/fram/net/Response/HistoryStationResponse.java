/*
 * Models a paged station history reply: result holds paging counters and a data list of stations
 * with address, distance, coordinates and identifiers.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HistoryStationResponse extends BaseResponse {

    public class ResultEntity {
        @Expose public int page;
        @Expose public int page_size;
        @Expose public int total;
        @Expose public int total_pages;
        @Expose
        public List<DataEntity> data;

        public class DataEntity {
            @Expose public String address;
            @Expose public int box_rest;
            @Expose public double distance;
            @Expose public int has_cabinet;
            /**
             * Coordinates arrive as strings while distance is a double, so a caller placing
             * stations on a map must parse latitude and longitude itself.
             */
            @Expose public String latitude;
            @Expose public String longitude;
            @Expose public int station_id;
            @Expose public String station_name;
            @Expose public String station_no;
        }
    }

    @Expose
    public ResultEntity result;
}
