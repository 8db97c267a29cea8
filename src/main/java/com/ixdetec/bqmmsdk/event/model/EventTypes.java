package com.ixdetec.bqmmsdk.event.model;

/**
 * The statistics events of the recommend pager.
 */
public class EventTypes {
    public enum Event {
        downloadRecommendPackage
    }
}
