/*
 * Gson model of a station search: result.list holds stations with number, name, string
 * coordinates, address, distance and counters. Each station can turn its has_cabinet code into a
 * display label.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SearchCabinetResponse extends BaseResponse {
    @Expose
    public SearchCabinetResult result;

    public static class SearchCabinetResult {

        @Expose
        public List<Station> list;
    }

    public static class Station {
        @Expose
        public String station_no;
        @Expose
        public String station_name;
        @Expose
        public int station_id;
        @Expose
        public String latitude;
        @Expose
        public String longitude;
        @Expose
        public String address;
        @Expose
        public double distance;
        @Expose
        public int box_rest;
        @Expose
        public int has_cabinet;

        /**
         * Maps has_cabinet 1 to the free label and 2 to the full label. Any other code, including
         * 0 when the field was absent from the JSON, returns an empty string rather than null.
         */
        public String getCabinetStatus() {
            String status = "";
            switch (has_cabinet) {
                case 1:
                    status = "空闲";
                    break;
                case 2:
                    status = "满";
                    break;
            }
            return status;
        }
    }
}
