/*
 * Models a question list reply as a two-level tree: result.list holds top-level entries, and each
 * entry's childrens list holds second-level entries with the same content, pic and title fields.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CommonQuestionResponse extends BaseResponse {

    public class ResultEntity {
        @Expose
        public List<ListEntity> list;

        public class ListEntity {
            @Expose
            public String content;
            @Expose
            public int id;
            @Expose
            public String pic;
            @Expose
            public String title;
            @Expose
            public List<ChildrensEntity> childrens;

            public class ChildrensEntity {
                /**
                 * At the second level childrens is a plain String, not a list, so the tree as
                 * mapped stops at two levels.
                 */
                @Expose
                public String childrens;
                @Expose
                public String content;
                @Expose
                public int id;
                @Expose
                public String pic;
                @Expose
                public String title;
            }
        }
    }

    @Expose
    public ResultEntity result;
}
