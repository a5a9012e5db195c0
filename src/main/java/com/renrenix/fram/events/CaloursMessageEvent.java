/*
 * Event carrying one public integer id field, with no constructor.
 */
package com.renrenix.fram.events;

/*
* 滚动的event
* */
public class CaloursMessageEvent implements Event{
    public int id;
}
