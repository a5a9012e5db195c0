/*
 * Empty marker interface implemented by each event class shown here.
 */
package com.renrenix.fram.events;

public interface Event {
}
