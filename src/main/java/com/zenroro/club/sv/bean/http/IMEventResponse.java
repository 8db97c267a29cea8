/*
 * Unwraps the chat event reply as data holding two independent parts: a list of Event banners and
 * one WeekStar. Either part can be null or, for the list, empty. There are getters only, so
 * nothing outside the class can set them.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

/**
 * /social/im/event: the event banners of a chat and the week-star entry.
 */
public class IMEventResponse extends HttpBaseResponse {
    private EventData data;

    public EventData getData() {
        return data;
    }

    public static class EventData {
        private List<Event> event;
        private WeekStar weekstar;

        public List<Event> getEvent() {
            return event;
        }

        public WeekStar getWeekstar() {
            return weekstar;
        }
    }
}
