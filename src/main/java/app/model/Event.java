/*
 * Class whose only member is a constructor taking a media id and a position.
 */
package app.model;

public class Event {
        public Event(String mediaId, int position) {
        }
    }
